package app.core.common.voicecall.device

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.net.Uri
import android.provider.Settings

/**
 * The device's ringtone and ringer mode, which decide how an incoming call is signalled.
 */
class SystemSoundProvider(private val application: Application) {

    private val audioManager = application.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The user's ringtone, or the system default when none is set. */
    val ringtoneUri: Uri
        get() = RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_RINGTONE)
            ?: Settings.System.DEFAULT_RINGTONE_URI

    /** True when the ringer is neither silent nor on vibrate. */
    fun shouldRing(): Boolean = audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL

    /** True unless the ringer is silent. */
    fun shouldVibrate(): Boolean = audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT
}
