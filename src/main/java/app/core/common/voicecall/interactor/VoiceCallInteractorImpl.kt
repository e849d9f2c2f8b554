/*
 * Runs one voice call at a time from invite to hang-up. notifyIncomingCall stores the invite,
 * starts AudioSwitch and rings. notifyCallAccepted stops the ringing, activates audio and accepts
 * the invite with callListener. Every way a call ends goes through finishCall, which stops the
 * ringing, stops AudioSwitch, unmutes the microphone, clears the invite, call and start time, and
 * then publishes the final state. The mutable fields and subjects are shared with no locking, so
 * all calls are expected on the main thread, as the interface states.
 */
package app.core.common.voicecall.interactor

import android.app.Application
import android.media.AudioManager
import android.os.Build
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.core.common.voicecall.device.MediaPlayerWrapper
import app.core.common.voicecall.device.SystemSoundProvider
import app.core.common.voicecall.device.WakeLockManager
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import com.twilio.voice.Call
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import io.dortatia.connect.data.calls.CallState
import io.dortatia.connect.utils.time.Clock
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * Rings for an invite (ringtone, vibration, screen on), answers it through Twilio Voice and routes
 * the call audio through AudioSwitch. Call analytics are sent by the presenters; analyticsSender
 * is kept for the binding's signature.
 */
class VoiceCallInteractorImpl(
    private val application: Application,
    @Suppress("unused") private val analyticsSender: AnalyticsSender,
    private val systemSoundProvider: SystemSoundProvider,
    private val clock: Clock,
    private val wakeLockManager: WakeLockManager,
    private val vibrator: Vibrator,
    private val mediaPlayerWrapper: MediaPlayerWrapper,
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
    private val audioManager: AudioManager
) : VoiceCallInteractor {

    /**
     * Keeps the latest state for callState and for new subscribers; it has no value until the
     * first state is pushed.
     */
    private val callStateSubject = BehaviorSubject.create<CallState>()
    /**
     * Fed only by the AudioSwitch start callback with non-null devices, so a null selection leaves
     * the last device replayed.
     */
    private val selectedAudioDeviceSubject = BehaviorSubject.create<AudioDevice>()
    /**
     * A PublishSubject replays nothing; the pending flag below covers a rejection that happens
     * while nobody is subscribed.
     */
    private val microphonePermissionRejectionSubject = PublishSubject.create<Unit>()
    /** A rejection for the missing microphone that no main screen has taken yet. */
    private var isMicrophonePermissionRejectionPending = false

    /**
     * First touched by startAudioSwitch; the getters and selectAudioDevice read it only once
     * isAudioSwitchStarted is set.
     */
    private val audioSwitch by lazy { AudioSwitch(application) }
    /**
     * Pairs start and stop across calls: set after start, cleared by finishCall after stop, and
     * checked before every other AudioSwitch use.
     */
    private var isAudioSwitchStarted = false

    /**
     * Overwritten by each notifyIncomingCall and cleared by finishCall.
     */
    private var callInvite: CallInvite? = null
    /**
     * Non-null from accept until finishCall; callListener compares each callback's Call against it
     * by identity.
     */
    private var activeCall: Call? = null
    /**
     * Wall-clock time from the injected clock when onConnected fired.
     */
    private var callStartTimeMillis: Long? = null

    override val callState: CallState?
        get() = callStateSubject.value

    override fun getCallStateObservable(): Observable<CallState> = callStateSubject.hide()

    /**
     * Moves the wall-clock start onto the elapsedRealtime base by subtracting the time already
     * passed. With elapsedRealtime 500000, clock 90000 and start 30000, 60000 ms have passed, so
     * 440000 is returned.
     */
    override val callStartTimeWithOffset: Long?
        get() = callStartTimeMillis?.let { SystemClock.elapsedRealtime() - (clock.currentTimeMillis() - it) }

    /**
     * Before start or after finishCall, AudioSwitch is not queried: the list is empty, the device
     * is null and selections are ignored.
     */
    override val availableAudioDevices: List<AudioDevice>
        get() = if (isAudioSwitchStarted) audioSwitch.availableAudioDevices else emptyList()

    override val selectedAudioDevice: AudioDevice?
        get() = if (isAudioSwitchStarted) audioSwitch.selectedAudioDevice else null

    override fun selectAudioDevice(audioDevice: AudioDevice?) {
        if (isAudioSwitchStarted) audioSwitch.selectDevice(audioDevice)
    }

    override fun getSelectedAudioDeviceObservable(): Observable<AudioDevice> = selectedAudioDeviceSubject.hide()

    /** Starts with a rejection that waited for a subscriber; only the first subscriber gets that one. */
    override fun getCallRejectedMicrophonePermissionsNotGrantedObservable(): Observable<Unit> =
        Observable.defer {
            // defer runs once per subscription, so the flag is read and cleared at subscribe time.
            // Only that subscriber gets the waiting rejection prepended, and later subscribers see
            // only new ones.
            val pending = isMicrophonePermissionRejectionPending
            isMicrophonePermissionRejectionPending = false
            if (pending) microphonePermissionRejectionSubject.startWith(Unit) else microphonePermissionRejectionSubject.hide()
        }

    /**
     * Starting AudioSwitch here makes the device list and the selected device available while the
     * call is still ringing.
     */
    override fun notifyIncomingCall(callInvite: CallInvite) {
        this.callInvite = callInvite
        startAudioSwitch()
        startRinging()
        callStateSubject.onNext(CallState.INCOMING)
    }

    override fun notifyCallAccepted() {
        // Returns early with no stored invite or when a call was already accepted, so a repeated
        // accept does not accept the invite twice.
        val invite = callInvite ?: return
        if (activeCall != null) return
        stopRinging()
        // This is a no-op when notifyIncomingCall already started AudioSwitch; activate then
        // routes audio to the selected device before the call is accepted.
        startAudioSwitch()
        audioSwitch.activate()
        // The returned Call becomes activeCall; callListener then publishes CONNECTED or ends the
        // call.
        activeCall = invite.accept(application, callListener)
        callStateSubject.onNext(CallState.ACCEPTED)
    }

    override fun notifyCallRejectedByReceiver(hasMicrophonePermission: Boolean) {
        // disconnect returns Unit when activeCall is non-null, so the invite is rejected only when
        // no call was accepted.
        activeCall?.disconnect() ?: callInvite?.reject(application)
        // The call is cleared and REJECTED published before any permission rejection is emitted
        // below.
        finishCall(CallState.REJECTED)
        if (!hasMicrophonePermission) {
            // With no main screen subscribed (the call screen opens one), the rejection waits for it.
            if (microphonePermissionRejectionSubject.hasObservers()) microphonePermissionRejectionSubject.onNext(Unit)
            else isMicrophonePermissionRejectionPending = true
        }
    }

    /**
     * Only local cleanup: the caller already withdrew the invite, so nothing is rejected or
     * disconnected here.
     */
    override fun notifyCallEnded() {
        finishCall(CallState.DISCONNECTED)
    }

    override fun endCall() {
        activeCall?.disconnect() ?: callInvite?.reject(application)
        // Publishes DISCONNECTED, not REJECTED, even when it only rejects an invite.
        finishCall(CallState.DISCONNECTED)
    }

    /** Callbacks of calls that were already finished here are ignored. */
    private val callListener = object : Call.Listener {
        override fun onConnectFailure(call: Call, callException: CallException) {
            if (call !== activeCall) return
            firebaseAnalyticsWrapper.logException(callException)
            finishCall(CallState.DISCONNECTED)
        }

        // Ringing and reconnecting are not published, so the state stays ACCEPTED or CONNECTED
        // through them.
        override fun onRinging(call: Call) = Unit

        override fun onConnected(call: Call) {
            if (call !== activeCall) return
            // Recorded with the same clock that callStartTimeWithOffset later measures against.
            callStartTimeMillis = clock.currentTimeMillis()
            callStateSubject.onNext(CallState.CONNECTED)
        }

        override fun onReconnecting(call: Call, callException: CallException) = Unit

        override fun onReconnected(call: Call) = Unit

        override fun onDisconnected(call: Call, callException: CallException?) {
            if (call !== activeCall) return
            // A normal hang-up has no exception; only a failure is logged.
            callException?.let(firebaseAnalyticsWrapper::logException)
            finishCall(CallState.DISCONNECTED)
        }
    }

    private fun startAudioSwitch() {
        if (isAudioSwitchStarted) return
        // The callback publishes each non-null selected device and ignores the device list, which
        // availableAudioDevices reads on demand.
        audioSwitch.start { _, selectedDevice ->
            selectedDevice?.let(selectedAudioDeviceSubject::onNext)
        }
        isAudioSwitchStarted = true
    }

    private fun startRinging() {
        // The wake lock is taken in every ringer mode, so the screen turns on even when the phone
        // is silent.
        wakeLockManager.acquire()
        // Normal mode rings and vibrates, vibrate mode only vibrates, and silent mode does
        // neither.
        if (systemSoundProvider.shouldRing()) {
            mediaPlayerWrapper.playLooping(systemSoundProvider.ringtoneUri)
        }
        if (systemSoundProvider.shouldVibrate()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Repeat index 0 loops the whole pattern until vibrator.cancel in stopRinging.
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(VIBRATION_PATTERN, 0)
            }
        }
    }

    private fun stopRinging() {
        // Runs on accept and on every finish, including when nothing is ringing.
        mediaPlayerWrapper.stop()
        vibrator.cancel()
        wakeLockManager.release()
    }

    private fun finishCall(finalState: CallState) {
        // Ringing and audio are released before the fields are cleared and finalState is
        // published, so observers see a finished call with no audio routing.
        stopRinging()
        if (isAudioSwitchStarted) {
            audioSwitch.deactivate()
            audioSwitch.stop()
            isAudioSwitchStarted = false
        }
        // The mute switch of the call screen acts on the whole device; it must not outlast the call.
        audioManager.isMicrophoneMute = false
        // Clearing these makes later listener callbacks for this call fail the identity check, and
        // makes notifyCallAccepted return early.
        callInvite = null
        activeCall = null
        callStartTimeMillis = null
        callStateSubject.onNext(finalState)
    }

    companion object {
        /** Off and on times in milliseconds, repeated from the start. */
        private val VIBRATION_PATTERN = longArrayOf(0L, 1000L, 1000L)
    }
}
