/*
 * Classifies a Provider by exact, case-sensitive comparison of its type string with the companion
 * constants.
 */
package io.dortatia.connect.data.configuration.providers

import io.dortatia.connect.data.configuration.providers.Provider.Companion.TYPE_NATIVE
import io.dortatia.connect.data.configuration.providers.Provider.Companion.TYPE_OAUTH
import io.dortatia.connect.data.configuration.providers.Provider.Companion.TYPE_OAUTH_IMPLICIT_WEB_VIEW

/**
 * Returns true only for the three known types; a provider with an empty or unrecognised type is
 * treated as disabled.
 */
fun Provider.isProviderEnabled() =
    type == TYPE_NATIVE || type == TYPE_OAUTH || type == TYPE_OAUTH_IMPLICIT_WEB_VIEW

fun Provider.isNativeProvider() = type == TYPE_NATIVE

/**
 * Covers both OAuth variants, so it is true exactly when the provider is enabled but not native.
 */
fun Provider.isExternalAuthProvider() = type == TYPE_OAUTH || type == TYPE_OAUTH_IMPLICIT_WEB_VIEW

fun Provider.isOAuthProvider() = type == TYPE_OAUTH

fun Provider.isOAuthImplicitWebViewProvider() = type == TYPE_OAUTH_IMPLICIT_WEB_VIEW
