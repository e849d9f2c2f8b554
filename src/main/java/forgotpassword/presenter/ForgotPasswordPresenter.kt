/*
 * Presenter contract with a single action: request a password reset for an email.
 */
package forgotpassword.presenter

import app.userAccount.base.presenter.BaseUserAccountContract

interface ForgotPasswordPresenter : BaseUserAccountContract {
    fun sendForgotPassword(email: String)
}
