package io.dortatia.connect.data.userAccount.login

/**
 * Body of sign-in and of account deletion, which asks for the password again.
 */
data class LoginRequest(
    val user: UserLogin
)
