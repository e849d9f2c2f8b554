/*
 * Dagger module that supplies the legal screen's view instance and binds LegalPresenter to
 * LegalPresenterImpl.
 */
package app.legal.di

import app.legal.presenter.LegalPresenter
import app.legal.presenter.LegalPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalView
import dagger.Module
import dagger.Provides

@Module
class LegalModule(private val legalView: LegalView) {

    @Provides
    fun getLegalView() = legalView

    @Provides
    fun provideLegalPresenter(legalPresenter: LegalPresenterImpl): LegalPresenter = legalPresenter

}
