package app.core.common.voicecall.interactor

import com.twilio.audioswitch.AudioDevice
import com.twilio.voice.CallInvite
import io.dortatia.connect.data.calls.CallState
import io.reactivex.Observable

/**
 * The one voice call the app handles at a time: an incoming invite, the accepted call and its
 * audio device. Called on the main thread.
 */
interface VoiceCallInteractor {

    /** Null until the first call arrives; afterwards the state of the latest call. */
    val callState: CallState?

    /** The latest state (replayed on subscription) and every change. */
    fun getCallStateObservable(): Observable<CallState>

    /**
     * When the connected call started, on the SystemClock.elapsedRealtime() time base that
     * Chronometer uses; null until the call is connected.
     */
    val callStartTimeWithOffset: Long?

    val availableAudioDevices: List<AudioDevice>

    val selectedAudioDevice: AudioDevice?

    fun selectAudioDevice(audioDevice: AudioDevice?)

    /** The selected audio device (replayed on subscription) and every change. */
    fun getSelectedAudioDeviceObservable(): Observable<AudioDevice>

    /** Emits when a call was rejected because the microphone permission was not granted. */
    fun getCallRejectedMicrophonePermissionsNotGrantedObservable(): Observable<Unit>

    /** Rings for the invite. */
    fun notifyIncomingCall(callInvite: CallInvite)

    /** Answers the ringing invite. */
    fun notifyCallAccepted()

    /**
     * Declines the invite, or hangs up a call that is not connected yet. With
     * [hasMicrophonePermission] false the rejection is reported as caused by the missing
     * permission.
     */
    fun notifyCallRejectedByReceiver(hasMicrophonePermission: Boolean = true)

    /** The caller withdrew the invite. */
    fun notifyCallEnded()

    /** Hangs up. */
    fun endCall()
}
