/*
 * Dagger module that supplies the registration screen it was constructed with and binds
 * RegisterPresenter wherever the RegisterView contract is requested.
 */
package app.register.di

import app.register.presenter.RegisterPresenter
import app.register.presenter.RegisterView
import dagger.Module
import dagger.Provides
import io.dortatia.connect.userAccount.register.view.RegisterView as RegisterScreen

@Module
class RegisterModule(private val registerView: RegisterScreen) {

	@Provides
	fun getRegisterView(): RegisterScreen = registerView

	@Provides
	fun providePresenter(registerPresenter: RegisterPresenter): RegisterView = registerPresenter

}
