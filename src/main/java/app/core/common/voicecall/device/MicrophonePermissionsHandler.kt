package app.core.common.voicecall.device

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable

/**
 * The microphone permission that voice calls need. A refusal is remembered, so that callers can
 * stop asking.
 */
class MicrophonePermissionsHandler(
    private val rxPermissions: RxPermissions,
    private val activity: Activity,
    private val sharedPreferences: SharedPreferences
) {

    fun hasPermission(): Boolean = rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)

    /** True once the user has refused the permission, or when the system advises a rationale. */
    fun shouldShowRationale(): Boolean =
        sharedPreferences.getBoolean(KEY_MICROPHONE_PERMISSION_REFUSED, false) ||
            ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)

    /** Asks for the permission and emits whether it is granted. */
    fun requestMicrophonePermissions(): Observable<Boolean> =
        rxPermissions.request(Manifest.permission.RECORD_AUDIO)
            .doOnNext { granted ->
                sharedPreferences.edit()
                    .putBoolean(KEY_MICROPHONE_PERMISSION_REFUSED, !granted)
                    .apply()
            }

    companion object {
        private const val KEY_MICROPHONE_PERMISSION_REFUSED = "microphone_permission_refused"
    }
}
