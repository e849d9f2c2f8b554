/*
 * Declares the incoming-call entry points and the observation lifecycle that drive the call
 * notification.
 */
package app.voicecall.incoming

import com.twilio.voice.CallInvite

interface IncomingCallPresenter {

    fun startObserving()

    fun stopObserving()

    fun onIncomingCall(callInvite: CallInvite)

    fun onOpenCallRequested()

    fun onCallEnded()

    fun onCallDismissed()

    fun onCallResponse(hasEngaged: Boolean)

    fun onCallRejected()

}
