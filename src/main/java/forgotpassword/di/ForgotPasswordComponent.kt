package forgotpassword.di

import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordActivity

/**
 * Injection entry point for the forgot password activity.
 */
interface ForgotPasswordComponent {
    fun inject(activity: ForgotPasswordActivity)
}
