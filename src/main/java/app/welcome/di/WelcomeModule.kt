/*
 * Gives the graph the welcome view passed in at construction and binds WelcomePresenter to
 * WelcomePresenterImpl, whose own dependencies the graph resolves.
 */
package app.welcome.di

import app.welcome.presenter.WelcomePresenter
import app.welcome.presenter.WelcomePresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.welcome.view.WelcomeView

@Module
class WelcomeModule(private val welcomeView: WelcomeView) {

    @Provides
    fun provideWelcomeView(): WelcomeView {
        return welcomeView
    }

    @Provides
    fun providePresenter(welcomePresenter: WelcomePresenterImpl): WelcomePresenter {
        return welcomePresenter
    }
}
