/*
 * Carries optional login and registration URLs, a redirect URI and script text, plus PKCE and
 * legal-document flags defaulting to false.
 */
package io.dortatia.connect.data.configuration.providers

data class ProviderProperties(
    val loginUrl: String? = null,
    val registrationUrl: String? = null,
    val redirectUri: String? = null,
    val javascript: String? = null,
    val supportsPkce: Boolean = false,
    val displaysPassengerLegalDocuments: Boolean = false
)
