/*
 * Dagger module that exposes the view given to its constructor and binds ExternalAuthPresenter to
 * ExternalAuthPresenterImpl. Dagger builds that presenter through its @Inject constructor, passing
 * it this same view.
 */
package externalauth.di

import dagger.Module
import dagger.Provides
import externalauth.presenter.ExternalAuthPresenter
import externalauth.presenter.ExternalAuthPresenterImpl
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthView

@Module
class ExternalAuthModule {

    constructor(externalAuthView: ExternalAuthView) {
        this.externalAuthView = externalAuthView
    }

    @Provides
    fun getExternalAuthView(): ExternalAuthView {
        return externalAuthView
    }

    @Provides
    fun provideExternalAuthPresenter(externalAuthPresenter: ExternalAuthPresenterImpl): ExternalAuthPresenter {
        return externalAuthPresenter
    }

    private val externalAuthView: ExternalAuthView
}
