package forgotpassword.presenter

import app.shared.core.userAccount.base.presenter.UserAccountView

/**
 * Sends a password reset request for the given email.
 */
interface ForgotPasswordPresenter : UserAccountView {
    fun sendForgotPassword(email: String)
}
