package io.dortatia.connect.data.userAccount.forgotpassword

/**
 * Body of the password reset call.
 */
data class ForgotPasswordRequest(
    val user: ForgotPasswordBody
)
