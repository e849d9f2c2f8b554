/*
 * Describes a login provider by name, description, type, optional disclaimer and properties, with
 * every field defaulted so a missing value becomes empty text, null or default properties.
 */
package io.dortatia.connect.data.configuration.providers

data class Provider(
    val name: String = "",
    val description: String = "",
    val type: String = "",
    val disclaimer: String? = null,
    val properties: ProviderProperties = ProviderProperties()
) {
    /**
     * The three TYPE constants are the only type values the extension checks accept; MLOGIN and
     * CUBIC are not among them.
     */
    companion object {
        const val TYPE_NATIVE = "native"
        const val TYPE_OAUTH = "oauth"
        const val TYPE_OAUTH_IMPLICIT_WEB_VIEW = "oauth_implicit-web_view"

        const val MLOGIN = "mlogin"
        const val CUBIC = "cubic"
    }
}
