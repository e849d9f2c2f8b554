package io.dortatia.connect.userAccount.forgotPassword.view

import io.dortatia.connect.userAccount.base.view.UserAccountView

/**
 * The presenter calls showSuccess once the reset email was sent.
 */
interface ForgotPasswordView : UserAccountView {
    fun showSuccess()
}
