package app.core.common.analytics.controller

import android.content.SharedPreferences
import android.util.Log
import javax.inject.Inject

/**
 * Holds the user's analytics choice in SharedPreferences and passes events on only while tracking
 * is on. Until the user decides, nothing is stored and tracking is off; no analytics service is
 * bundled, so events go to the log.
 */
class AnalyticsController @Inject constructor(
    private val sharedPreferences: SharedPreferences
) {

    fun isTrackingEnabled(): Boolean = sharedPreferences.getBoolean(KEY_TRACKING_ENABLED, false)

    fun enableTracking() = storeTrackingEnabled(true)

    fun disableTracking() = storeTrackingEnabled(false)

    /** True only once the user has chosen to share analytics. */
    fun isAnalyticsSwitchedOn(): Boolean =
        sharedPreferences.contains(KEY_TRACKING_ENABLED) && isTrackingEnabled()

    /** True only once the user has declined analytics. */
    fun isAnalyticsSwitchedOff(): Boolean =
        sharedPreferences.contains(KEY_TRACKING_ENABLED) && !isTrackingEnabled()

    fun switchOnAnalytics() = enableTracking()

    fun switchOffAnalytics() = disableTracking()

    fun sendEvent(name: String, vararg parameters: Pair<String, Any?>) {
        if (isTrackingEnabled()) {
            Log.i(TAG, "$name ${parameters.toMap()}")
        }
    }

    private fun storeTrackingEnabled(enabled: Boolean) {
        sharedPreferences.edit()
            .putBoolean(KEY_TRACKING_ENABLED, enabled)
            .apply()
    }

    companion object {
        private const val TAG = "Analytics"
        private const val KEY_TRACKING_ENABLED = "analytics_tracking_enabled"
    }
}
