package app.contact.di

import app.contact.presenter.ContactPresenter
import app.contact.presenter.ContactPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactView

/**
 * Holds the contact view and binds the ContactPresenter interface to ContactPresenterImpl.
 */
class ContactModule(private val contactView: ContactView) {

    fun getContactView() = contactView

    fun provideContactPresenter(contactPresenter: ContactPresenterImpl): ContactPresenter = contactPresenter

}
