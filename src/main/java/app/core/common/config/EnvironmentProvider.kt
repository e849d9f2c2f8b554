package app.core.common.config

import android.content.SharedPreferences
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Picks the server the app talks to. A custom server URL stored in the preferences (the developer
 * environment) overrides both the live and the demo environment; otherwise the stored choice
 * selects demo (staging) or live (production). Read at client creation, so a change takes effect
 * after a restart.
 */
class EnvironmentProvider(
    private val liveBaseUrl: String,
    private val liveLink: String,
    private val demoBaseUrl: String,
    private val demoLink: String,
    private val sharedPreferences: SharedPreferences
) {

    /** API host without a trailing "/", e.g. "http://localhost:8080". */
    val apiHostBaseUrl: String
        get() = (customUrl ?: if (usesDemoEnvironment) demoBaseUrl else liveBaseUrl).trimEnd('/')

    /** Host of the content pages. */
    val baseUrl: String
        get() = (customUrl ?: if (usesDemoEnvironment) demoLink else liveLink).trimEnd('/')

    private val customUrl: String?
        get() = sharedPreferences.getString(KEY_CUSTOM_SERVER_URL, null)?.takeIf { it.isNotBlank() }

    private val usesDemoEnvironment: Boolean
        get() = sharedPreferences.getBoolean(KEY_USE_DEMO_ENVIRONMENT, false)

    fun getServerUrl(): String = apiHostBaseUrl

    /** Stores the server URL that overrides the environments; a blank URL removes it. */
    fun setCustomUrl(customUrl: String) {
        sharedPreferences.edit().apply {
            if (customUrl.isBlank()) remove(KEY_CUSTOM_SERVER_URL) else putString(KEY_CUSTOM_SERVER_URL, customUrl.trim())
        }.apply()
    }

    /** Selects the demo or the live environment; a custom server URL still takes precedence. */
    fun useDemoEnvironment(useDemo: Boolean) {
        sharedPreferences.edit()
            .putBoolean(KEY_USE_DEMO_ENVIRONMENT, useDemo)
            .apply()
    }

    /** True for an absolute http or https URL. */
    fun isValidUrl(url: String): Boolean = url.trim().toHttpUrlOrNull() != null

    fun isDev(): Boolean = customUrl != null

    fun isStaging(): Boolean = !isDev() && usesDemoEnvironment

    fun isProduction(): Boolean = !isDev() && !usesDemoEnvironment

    fun getEnvironmentLabel(): String = when {
        isDev() -> "Dev"
        isStaging() -> "Staging"
        else -> "Production"
    }

    /** A custom splash animation (Lottie JSON) URL, or null for the bundled splash. */
    fun getSplashAnimationUrl(): String? =
        sharedPreferences.getString(KEY_SPLASH_CUSTOM_URL, null)?.takeIf { it.isNotBlank() }

    fun setSplashAnimationUrl(url: String) {
        sharedPreferences.edit().apply {
            if (url.isBlank()) remove(KEY_SPLASH_CUSTOM_URL) else putString(KEY_SPLASH_CUSTOM_URL, url.trim())
        }.apply()
    }

    companion object {
        const val KEY_CUSTOM_SERVER_URL = "custom_server_url"
        private const val KEY_USE_DEMO_ENVIRONMENT = "use_demo_environment"
        private const val KEY_SPLASH_CUSTOM_URL = "splash_custom_url"
    }
}
