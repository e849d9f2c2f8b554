/*
 * Dagger module that returns the terms update view given at construction and maps
 * TermsUpdatePresenter to TermsUpdatePresenterImpl.
 */
package app.terms.update.di

import app.terms.update.presenter.TermsUpdatePresenter
import app.terms.update.presenter.TermsUpdatePresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.termsUpdate.view.TermsUpdateView

@Module
class TermsUpdateModule(private val termsUpdateView: TermsUpdateView) {

    @Provides
    fun provideView(): TermsUpdateView {
        return termsUpdateView
    }

    @Provides
    fun providePresenter(termsUpdatePresenter: TermsUpdatePresenterImpl): TermsUpdatePresenter {
        return termsUpdatePresenter
    }
}
