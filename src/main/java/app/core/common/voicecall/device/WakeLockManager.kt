package app.core.common.voicecall.device

import android.app.Application
import android.content.Context
import android.os.PowerManager

/**
 * Turns the screen on while an incoming call rings.
 */
class WakeLockManager(application: Application) {

    private val powerManager = application.getSystemService(Context.POWER_SERVICE) as PowerManager
    private var wakeLock: PowerManager.WakeLock? = null

    /** Wakes the screen; the lock is released by release() or after one minute at the latest. */
    @Suppress("DEPRECATION")
    fun acquire() {
        if (wakeLock?.isHeld == true) return
        wakeLock = powerManager
            .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, WAKE_LOCK_TAG)
            .apply { acquire(TIMEOUT_MILLIS) }
    }

    fun release() {
        wakeLock?.takeIf { it.isHeld }?.release()
        wakeLock = null
    }

    companion object {
        private const val WAKE_LOCK_TAG = "freyung:incoming_call"
        private const val TIMEOUT_MILLIS = 60_000L
    }
}
