/*
 * Declares the actions the active-call screen forwards to its presenter.
 */
package app.voicecall.active

interface ActiveCallPresenter {

    fun acceptCall()

    fun onCallDisconnected()

    fun toggleMicrophone()

    fun onStart()

    fun onStop()

    fun onEndCall()

    fun showAudioDeviceDialog()

    fun refreshCallState()

}
