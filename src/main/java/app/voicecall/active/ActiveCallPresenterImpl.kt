/*
 * Drives the active-call screen by turning the interactor's call-state and selected-audio-device
 * streams into view updates, and turns user actions (accept, end, mute, audio-device choice) into
 * interactor or AudioManager calls. The stream subscriptions are registered with addDisposable in
 * onStart and released with clearDisposables in onStop, so every onStart adds a new pair of
 * subscriptions. Mute state is never held here: it is read from and written to AudioManager each
 * time.
 */
package app.voicecall.active

import android.content.res.Resources
import android.media.AudioManager
import com.twilio.audioswitch.AudioDevice
import app.core.common.analytics.AnalyticsSender
import app.core.common.voicecall.interactor.VoiceCallInteractor
import app.core.common.voicecall.device.MicrophonePermissionsHandler
import app.error.presenter.ErrorDialogPresenter
import io.dortatia.connect.data.calls.CallState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.MainScreenLifecycleWrapper
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.voiceCall.view.CallView
import javax.inject.Inject

class ActiveCallPresenterImpl @Inject constructor(
    private val voiceCallView: CallView,
    private val voiceCallInteractor: VoiceCallInteractor,
    private val audioManager: AudioManager,
    private val microphonePermissionsHandler: MicrophonePermissionsHandler,
    private val lifecycleWrapper: MainScreenLifecycleWrapper,
    private val analyticsSender: AnalyticsSender,
    private val resources: Resources,
    private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), ActiveCallPresenter {

    /**
     * With microphone permission already granted the call is accepted at once; otherwise
     * permission is requested first, and a denial rejects the call instead of accepting it.
     */
    override fun acceptCall() {
        when {
            microphonePermissionsHandler.hasPermission() -> voiceCallInteractor.notifyCallAccepted()
            else -> addDisposable(microphonePermissionsHandler.requestMicrophonePermissions()
                .subscribe {
                    when {
                        it -> voiceCallInteractor.notifyCallAccepted()
                        else -> {
                            // Passes false here, whereas onEndCall calls
                            // notifyCallRejectedByReceiver with no argument.
                            voiceCallInteractor.notifyCallRejectedByReceiver(false)
                            // The main screen is opened only when lifecycleWrapper.isCreated is
                            // false.
                            if (!lifecycleWrapper.isCreated) voiceCallView.openMainScreen()
                        }
                    }
                })
        }
    }

    /**
     * Resets the view in this order: map shown as active, timer stopped, next ride opened, screen
     * closed last.
     */
    override fun onCallDisconnected() {
        analyticsSender.trackCallDisconnected()
        voiceCallView.showMapActive()
        voiceCallView.stopTimer()
        voiceCallView.openNextRide()
        voiceCallView.closeScreen()
    }

    override fun toggleMicrophone() {
        // Flips the mute flag on AudioManager. updateMicrophoneState then reads the flag back
        // rather than using the toggled value.
        audioManager.isMicrophoneMute = !audioManager.isMicrophoneMute
        updateMicrophoneState()
    }

    override fun onStart() {
        observeCallState()
        observeAudioDevice()
    }

    override fun onStop() {
        clearDisposables()
    }

    /**
     * Only a CONNECTED call is ended. In any other state, for example INCOMING or ACCEPTED, the
     * call counts as rejected by the receiver. Both paths then stop the timer and close the
     * screen.
     */
    override fun onEndCall() {
        if (voiceCallInteractor.callState == CallState.CONNECTED) {
            voiceCallInteractor.endCall()
            if (!lifecycleWrapper.isCreated) voiceCallView.openMainScreen()
        } else voiceCallInteractor.notifyCallRejectedByReceiver()

        voiceCallView.stopTimer()
        voiceCallView.closeScreen()
    }

    override fun showAudioDeviceDialog() {
        // The picker opens with the interactor's current device preselected and emits a pair of
        // (device, DialogEvent). The dialog is dismissed on every event, and only POSITIVE applies
        // the chosen device.
        addDisposable(dialogHelper.pickAudioDevice(
            voiceCallInteractor.availableAudioDevices,
            voiceCallInteractor.selectedAudioDevice
        ).subscribe {
            when (it.second) {
                DialogEvent.POSITIVE -> {
                    dialogHelper.dismissDialog()
                    voiceCallInteractor.selectAudioDevice(it.first)
                }
                else -> dialogHelper.dismissDialog()
            }
        }
        )
    }

    /**
     * ACCEPTED shows the ongoing UI without a timer, and the timer starts only on CONNECTED, from
     * callStartTimeWithOffset. States not listed are ignored.
     */
    private fun observeCallState() {
        addDisposable(voiceCallInteractor
            .getCallStateObservable()
            .subscribe {
                when (it) {
                    CallState.INCOMING -> voiceCallView.showIncomingCallUi()
                    CallState.ACCEPTED -> voiceCallView.showOngoingCallUi()
                    CallState.CONNECTED -> {
                        voiceCallView.showOngoingCallUi()
                        voiceCallView.startTimer(voiceCallInteractor.callStartTimeWithOffset)
                    }
                    CallState.DISCONNECTED,
                    CallState.REJECTED -> voiceCallView.closeScreen()
                    else -> {
                    }
                }
            }
        )
    }

    /**
     * Each emitted device runs analytics, the speaker button state and the status text, in that
     * order.
     */
    private fun observeAudioDevice() {
        addDisposable(voiceCallInteractor
            .getSelectedAudioDeviceObservable()
            .subscribe {
                trackAudioDeviceChanged(it)
                updateSpeakerButtonState(it)
                updateSpeakerButtonText(it)
            }
        )
    }

    /**
     * Re-applies the current values without waiting for a stream emission. A null
     * selectedAudioDevice is passed through as is, and updateSpeakerButtonState resets the speaker
     * button for it.
     */
    override fun refreshCallState() {
        updateMicrophoneState()
        voiceCallInteractor.selectedAudioDevice.let(this::updateSpeakerButtonState)
        voiceCallView.deactivateMapButton()
    }

    /**
     * Every Bluetooth headset is logged under one fixed label, while other devices, such as a
     * speakerphone, are logged under their own name.
     */
    private fun trackAudioDeviceChanged(deviceChanged: AudioDevice) {
        when (deviceChanged) {
            is AudioDevice.BluetoothHeadset -> analyticsSender.trackAudioDevice("Bluetooth Headset")
            else -> analyticsSender.trackAudioDevice(deviceChanged.name)
        }
    }

    /**
     * Sends a mute or unmute analytics event on every call, even when the state has not changed,
     * for example on each refreshCallState.
     */
    private fun updateMicrophoneState() {
        when (audioManager.isMicrophoneMute) {
            true -> {
                analyticsSender.trackMicrophoneMuted()
                voiceCallView.showMuted()
            }
            false -> {
                analyticsSender.trackMicrophoneUnmuted()
                voiceCallView.showMuteButton()
            }
        }
    }

    /**
     * A null device, an earpiece or a wired headset resets the speaker button. A speakerphone
     * shows the localized speakerphone label, and any other device, for example a Bluetooth
     * headset, shows its own name.
     */
    private fun updateSpeakerButtonState(device: AudioDevice?) {
        when {
            device == null -> voiceCallView.resetSpeaker()
            device is AudioDevice.Earpiece -> voiceCallView.resetSpeaker()
            device is AudioDevice.WiredHeadset -> voiceCallView.resetSpeaker()
            device is AudioDevice.Speakerphone -> resources.getString(R.string.speakerphone).let(voiceCallView::showAudioDevice)
            else -> voiceCallView.showAudioDevice(device.name)
        }
    }

    /**
     * Only a Bluetooth headset puts its name in the status; every other device shows the localized
     * speaker text.
     */
    private fun updateSpeakerButtonText(device: AudioDevice) {
        when (device) {
            is AudioDevice.BluetoothHeadset -> voiceCallView.showStatus(device.name)
            else -> voiceCallView.showStatus(resources.getString(R.string.speaker))
        }
    }

}
