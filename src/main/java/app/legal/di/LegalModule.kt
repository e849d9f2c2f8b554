package app.legal.di

import app.legal.presenter.LegalPresenter
import app.legal.presenter.LegalPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalView

/**
 * Holds the legal view and binds LegalPresenter to LegalPresenterImpl.
 */
class LegalModule(private val legalView: LegalView) {

    fun getLegalView() = legalView

    fun provideLegalPresenter(legalPresenter: LegalPresenterImpl): LegalPresenter = legalPresenter

}
