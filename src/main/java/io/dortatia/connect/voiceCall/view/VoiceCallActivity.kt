/*
 * Shows the voice call screen, for both an incoming and an ongoing call. ActiveCallPresenter makes
 * every decision and drives the screen through CallView. Button clicks only forward to the
 * presenter. The presenter is started in onCreate, re-synced on each onResume and stopped in
 * onDestroy. showIncomingCallUi and showOngoingCallUi swap which views are visible within a single
 * layout.
 */
package io.dortatia.connect.voiceCall.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import io.dortatia.connect.base.di.PermissionsModule
import io.dortatia.connect.base.di.RxPermissionsModule
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import app.mainscreen.MainScreenFlag
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.setAccessibilityActionRes
import app.voicecall.di.VoiceCallActivityInjector
import io.dortatia.connect.voiceCall.di.VoiceCallComponent
import app.voicecall.di.VoiceCallModule
import app.voicecall.active.ActiveCallPresenter
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_voice_call.*

class VoiceCallActivity : BaseActivity(), CallView {

  @Inject
  lateinit var voiceCallPresenter: ActiveCallPresenter

  // Built once on first access from injectDependencies, then reused. Several modules receive this
  // activity, so the component must not be created before the activity exists.
  private val voiceCallComponent: VoiceCallActivityInjector by lazy {
    VoiceCallComponent.builder()
      .applicationComponent(applicationComponent)
      .permissionsModule(PermissionsModule(this))
      .voiceCallModule(VoiceCallModule(this))
      .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
      .rxPermissionsModule(RxPermissionsModule(this))
      .build()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_voice_call)
    // setContentView has to come before any synthetic view is touched. Injection has to come
    // before the presenter is used at onStart.
    injectDependencies()

    setUpButtons()

    // The layout and listeners are ready before onStart, so any view method the presenter calls
    // finds its views in place.
    voiceCallPresenter.onStart()

    // Show the call screen above the lock screen and wake the display
    window.addFlags(
      WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
  }

  override fun onDestroy() {
    super.onDestroy()
    // The presenter is stopped only after the activity's own teardown has run.
    voiceCallPresenter.onStop()
  }

  override fun onResume() {
    super.onResume()
    // Re-reads the call state on every return to the foreground, so the screen matches changes
    // made while it was hidden.
    voiceCallPresenter.refreshCallState()
  }

  override fun showMuted() {
    muteButton.isActivated = true
    muteButton.contentDescription = resources.getString(R.string.call_muted)
    muteButton.setAccessibilityActionRes(R.string.unmute_microphone_action)
  }

  override fun showMapActive() {
    mapButton.isActivated = true
  }

  override fun startTimer(callStartTimeWithOffset: Long?) {
    callTimer.run {
      // A null offset leaves the timer's existing base untouched, so it carries on from the
      // earlier start. A non-null value replaces the base before starting.
      callStartTimeWithOffset?.let { base = it }
      start()
    }
  }

  override fun showAudioDevice(contentDescription: String) {
    speakerButton.isActivated = true
    // The device name is formatted into the device_selected string, so screen readers announce
    // which output is in use.
    speakerButton.contentDescription =
      resources.getString(R.string.device_selected, contentDescription)
  }

  override fun closeScreen() {
    finish()
  }

  override fun showStatus(buttonText: String) {
    callStatusText.text = buttonText
  }

  override fun openMainScreen() {
    startActivity(Intent(this, MainScreenActivity::class.java))
  }

  override fun openNextRide() {
    val bundle = Bundle()
    // The flag's value is stored under this literal key, so whoever reads it must use the same
    // string.
    bundle.putString("intent_extra_key", MainScreenFlag.SHOW_NEXT_RIDE.value)
    startActivity(MainScreenActivity.createIntentWithExtras(this, bundle))
  }

  override fun resetSpeaker() {
    speakerButton.isActivated = false
    speakerButton.contentDescription = resources.getString(R.string.speaker)
  }

  override fun stopTimer() {
    callTimer.stop()
  }

  // Shows the accept button and contact details and hides the timer and in-call controls. The end
  // button's text and description become "decline".
  override fun showIncomingCallUi() {
    incomingCallHeader.isVisible = true
    callActionContactImageView.isVisible = true
    callActionContactNameTextView.isVisible = true

    callTimer.isGone = true
    callActionCallGroup.isGone = true

    acceptCallButton.isVisible = true
    acceptCallText.isVisible = true
    endCallText.text = getString(R.string.decline_incoming_call)
    endCallButton.contentDescription = getString(R.string.decline_incoming_call)
  }

  override fun deactivateMapButton() {
    mapButton.isActivated = false
  }

  override fun showOngoingCallUi() {
    incomingCallHeader.isGone = true
    // The contact image is made invisible rather than gone, so it keeps its layout space while the
    // name is removed completely.
    callActionContactImageView.isInvisible = true
    callActionContactNameTextView.isGone = true

    callTimer.isVisible = true
    callActionCallGroup.isVisible = true

    acceptCallButton.isGone = true
    acceptCallText.isGone = true
    endCallButton.contentDescription = getString(R.string.end_call)
    endCallText.text = getString(R.string.end_call)

    // Installed here because the timer is only visible in the ongoing layout. Each call replaces
    // the delegate rather than stacking another prefix.
    setUpCallDurationAccessibility()
  }

  override fun showMuteButton() {
    muteButton.isActivated = false
    muteButton.contentDescription = resources.getString(R.string.mute)
    muteButton.setAccessibilityActionRes(R.string.mute_microphone_action)
  }

  private fun setUpButtons() {
    // All three toggles start deactivated. Only the presenter's showMuted, showMapActive and
    // showAudioDevice turn them on.
    muteButton.isActivated = false
    speakerButton.isActivated = false
    mapButton.isActivated = false
    muteButton.setOnClickListener(::onMuteClick)
    speakerButton.setOnClickListener(::onSpeakerClick)
    mapButton.setOnClickListener(::onMapClick)
    endCallButton.setOnClickListener(::onEndCallClick)
    // The accept button is the secondary action; it accepts the call through the presenter.
    acceptCallButton.setOnClickListener(::onSecondaryActionClick)

    muteButton.setAccessibilityActionRes(R.string.mute_microphone_action)
    speakerButton.setAccessibilityActionRes(R.string.change_audio_output)
    mapButton.setAccessibilityActionRes(R.string.show_map)
    endCallButton.setAccessibilityActionRes(R.string.end_call)
  }

  private fun injectDependencies() {
    voiceCallComponent.inject(this)
  }

  private fun onMuteClick(view: View) {
    voiceCallPresenter.toggleMicrophone()
  }

  private fun onSpeakerClick(view: View) {
    voiceCallPresenter.showAudioDeviceDialog()
  }

  private fun onMapClick(view: View) {
    voiceCallPresenter.onCallDisconnected()
  }

  private fun onEndCallClick(view: View) {
    voiceCallPresenter.onEndCall()
  }

  private fun onSecondaryActionClick(view: View) {
    voiceCallPresenter.acceptCall()
  }

  // Screen readers announce the timer with a "call duration" prefix
  private fun setUpCallDurationAccessibility() {
    callTimer.accessibilityDelegate = object : View.AccessibilityDelegate() {
      override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo,
      ) {
        // With no default description, the result is the call_duration text followed by a single
        // space.
        super.onInitializeAccessibilityNodeInfo(host, info)
        // The prefix is put before whatever description the default delegate set, if any.
        info.contentDescription = "${getString(R.string.call_duration)} ${info.contentDescription ?: ""}"
      }
    }
  }

  companion object IntentFactory {
    fun createIntent(context: Context, data: Bundle?): Intent =
      context.run {
        Intent(context, VoiceCallActivity::class.java).apply {
          // NEW_TASK is needed when starting from a non-activity context, such as the service's
          // full-screen PendingIntent. CLEAR_TOP removes activities above an existing instance. A
          // null data bundle adds no extras.
          flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_NEW_TASK
          data?.let(::putExtras)
        }
      }
  }
}
