/*
 * Deep-link target whose URL and package may be null, with the app name defaulting to empty.
 */
package io.dortatia.connect.data.links

data class Link(
    val androidDeepLinkUrl: String?,
    val androidPackageName: String?,
    val appName: String = ""
)
