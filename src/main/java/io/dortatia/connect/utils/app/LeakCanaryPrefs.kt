/*
 * Stores whether LeakCanary is enabled under a single SharedPreferences key, which defaults to
 * false.
 */
package io.dortatia.connect.utils.app

import android.content.SharedPreferences

class LeakCanaryPrefs(private val preferences: SharedPreferences) {

    fun isLeakCanaryEnabled() = preferences.getBoolean(KEY_LEAK_CANARY, false)

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun setLeakCanaryEnabled(enabled: Boolean) = preferences.edit()
            .putBoolean(KEY_LEAK_CANARY, enabled)
            .commit()

    companion object {
        private const val KEY_LEAK_CANARY = "LeakCanary"
    }
}
