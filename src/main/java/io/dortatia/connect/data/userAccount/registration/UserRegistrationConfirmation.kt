package io.dortatia.connect.data.userAccount.registration

/**
 * The registered user as the server returns it; it is turned into a User.
 */
data class UserRegistrationConfirmation(
    val id: String? = null,
    val email: String? = null,
    val authenticationToken: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val confirmedEmail: Boolean = false
)
