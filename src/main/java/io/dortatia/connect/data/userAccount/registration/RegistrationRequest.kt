package io.dortatia.connect.data.userAccount.registration

/**
 * Body of the registration call.
 */
data class RegistrationRequest(
    val user: UserRegistration
)
