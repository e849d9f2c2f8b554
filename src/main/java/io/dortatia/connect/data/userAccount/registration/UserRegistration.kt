package io.dortatia.connect.data.userAccount.registration

/**
 * Filled field by field by the register screen, so every field is var and starts empty.
 */
data class UserRegistration(
    var invitationCode: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var password: String? = null
)
