/*
 * Dagger module that supplies the contact screen's view instance and binds ContactPresenter to
 * ContactPresenterImpl.
 */
package app.contact.di

import app.contact.presenter.ContactPresenter
import app.contact.presenter.ContactPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactView
import dagger.Module
import dagger.Provides

@Module
class ContactModule(private val contactView: ContactView) {

    /**
     * Hands out the view given to the constructor, so ContactPresenterImpl can receive it.
     */
    @Provides
    fun getContactView() = contactView

    @Provides
    fun provideContactPresenter(contactPresenter: ContactPresenterImpl): ContactPresenter = contactPresenter

}
