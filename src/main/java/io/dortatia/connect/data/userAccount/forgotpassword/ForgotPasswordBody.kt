package io.dortatia.connect.data.userAccount.forgotpassword

/**
 * The address the reset link is sent to.
 */
data class ForgotPasswordBody(
    val email: String
)
