package io.dortatia.connect.data.userAccount.login

/**
 * The password is sent as typed.
 */
data class UserLogin(
    val email: String,
    val password: String
)
