/*
 * Dagger module that supplies the login screen it was built with and binds LoginPresenter wherever
 * the LoginView contract is requested.
 */
package app.login.di

import app.login.presenter.LoginPresenter
import app.login.presenter.LoginView
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.login.view.LoginView as LoginScreen

@Module
class LoginModule(private val loginView: LoginScreen) {

	@Provides
	fun getLoginView(): LoginScreen = loginView

	@Provides
	fun providePresenter(loginPresenter: LoginPresenter): LoginView = loginPresenter

}
