package app.login.presenter

import app.userAccount.base.presenter.UserAccountView

/**
 * Actions the login screen forwards to its presenter.
 */
interface LoginView : UserAccountView {

	fun login(email: String, password: String)

	fun onSignUpClicked()

}
