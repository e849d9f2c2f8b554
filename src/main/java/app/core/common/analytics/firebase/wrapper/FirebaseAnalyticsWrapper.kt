package app.core.common.analytics.firebase.wrapper

import android.util.Log
import javax.inject.Inject

/**
 * Reports non-fatal exceptions. No crash reporting service is bundled, so they go to the log.
 */
class FirebaseAnalyticsWrapper @Inject constructor() {

    fun logException(throwable: Throwable) {
        Log.e(TAG, "Non-fatal exception", throwable)
    }

    fun logNonFatalException(throwable: Throwable, message: String? = null) {
        Log.e(TAG, message ?: "Non-fatal exception", throwable)
    }

    companion object {
        private const val TAG = "NonFatal"
    }
}
