/*
 * Declares what can be done to the voice call screen: mute, speaker, map and timer states,
 * incoming or ongoing layout, and navigation.
 */
package io.dortatia.connect.voiceCall.view

interface CallView {
  fun showMuted()
  fun showMapActive()
  fun startTimer(callStartTimeWithOffset: Long?)
  fun showAudioDevice(contentDescription: String)
  fun closeScreen()
  fun showStatus(buttonText: String)
  fun openMainScreen()
  fun openNextRide()
  fun resetSpeaker()
  fun stopTimer()
  fun showIncomingCallUi()
  fun deactivateMapButton()
  fun showOngoingCallUi()
  fun showMuteButton()
}
