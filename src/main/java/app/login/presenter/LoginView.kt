/*
 * Presenter contract for login actions, implemented by LoginPresenter.
 */
package app.login.presenter

import app.userAccount.base.presenter.BaseUserAccountContract

interface LoginView : BaseUserAccountContract {

	fun login(email: String, password: String)

	fun onForgotPasswordClicked()

}
