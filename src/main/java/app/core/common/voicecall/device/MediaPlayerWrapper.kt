package app.core.common.voicecall.device

import android.app.Application
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import java.io.IOException

/**
 * Plays one sound at a time through the ringtone stream.
 */
class MediaPlayerWrapper(private val application: Application) {

    private var mediaPlayer: MediaPlayer? = null

    /** Starts playing [uri] in a loop, replacing whatever was playing. */
    fun playLooping(uri: Uri) {
        stop()
        val player = MediaPlayer()
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.setDataSource(application, uri)
            player.isLooping = true
            player.setOnPreparedListener { it.start() }
            player.prepareAsync()
            mediaPlayer = player
        } catch (exception: IOException) {
            Log.w(TAG, "Cannot play $uri", exception)
            player.release()
        }
    }

    /** Stops and releases the current sound, if any. */
    fun stop() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    companion object {
        private const val TAG = "MediaPlayerWrapper"
    }
}
