package io.dortatia.connect.data.userAccount.login

/**
 * The authorization code from the provider's redirect; mfaToken is only sent when one was asked
 * for.
 */
data class OauthLoginRequest(
    val code: String,
    val redirectUri: String,
    val invitationCode: String,
    val mfaToken: String?
)
