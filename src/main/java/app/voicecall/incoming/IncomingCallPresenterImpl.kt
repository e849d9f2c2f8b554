/*
 * Handles an incoming call through a notification. onIncomingCall stores a notification id and
 * starts a high-priority notification. The user's responses go to the interactor and may open the
 * call screen, which is done by setting a preference flag and then launching the launcher. While
 * observing, call-state changes update or stop the notification and send accessibility
 * announcements. notificationId is the state shared between onIncomingCall, onCallResponse and
 * updateNotification. The call-state subscription lives in a CompositeDisposable between
 * startObserving and stopObserving.
 */
package app.voicecall.incoming

import android.content.SharedPreferences
import android.content.res.Resources
import android.os.PowerManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.twilio.voice.CallInvite
import app.core.common.analytics.AnalyticsSender
import app.core.common.voicecall.interactor.VoiceCallInteractor
import io.dortatia.connect.data.calls.CallState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.ApplicationLifecycleWrapper
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.voiceCall.notification.view.CallNotificationView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IncomingCallPresenterImpl @Inject constructor(
    private val incomingCallNotificationView: CallNotificationView,
    private val voiceCallInteractor: VoiceCallInteractor,
    private val clock: Clock,
    private val resources: Resources,
    private val applicationLifecycleWrapper: ApplicationLifecycleWrapper,
    private val sharedPreferences: SharedPreferences,
    private val analyticsSender: AnalyticsSender,
    private val accessibilityManager: AccessibilityManager,
    private val powerManager: PowerManager
) : IncomingCallPresenter {

    /**
     * Null until the first onIncomingCall, so notification updates that depend on it are skipped
     * until then. It is replaced on each new call.
     */
    private var notificationId: Int? = null
    /**
     * Cleared rather than disposed in stopObserving, so startObserving can add to it again.
     */
    private val disposables = CompositeDisposable()

    override fun onCallDismissed() {
        voiceCallInteractor.endCall()
        incomingCallNotificationView.stopForegroundNotification()
    }

    /**
     * An engaged response accepts the call and opens the screen only when the app is in the
     * foreground. Otherwise the notification drops to low priority and the screen opens
     * regardless. Analytics are tracked in both cases.
     */
    override fun onCallResponse(hasEngaged: Boolean) {
        when {
            hasEngaged -> {
                voiceCallInteractor.notifyCallAccepted()
                if (applicationLifecycleWrapper.isForeground) openCallScreen()
            }
            else -> {
                notificationId?.let { incomingCallNotificationView.startIncomingLowPriority(it) }
                openCallScreen()
            }
        }
        analyticsSender.trackCallResponse()
    }

    override fun onIncomingCall(callInvite: CallInvite) {
        // The id is the current clock value converted to Int and is set before the interactor is
        // told about the call.
        notificationId = clock.now().toInt()
        voiceCallInteractor.notifyIncomingCall(callInvite)
        notificationId?.let { incomingCallNotificationView.startIncomingHighPriority(it) }
    }

    /**
     * Rejected, ended and dismissed differ only in the interactor call; all three stop the
     * foreground notification.
     */
    override fun onCallRejected() {
        voiceCallInteractor.notifyCallRejectedByReceiver()
        incomingCallNotificationView.stopForegroundNotification()
    }

    override fun onOpenCallRequested() {
        openCallScreen()
    }

    override fun onCallEnded() {
        voiceCallInteractor.notifyCallEnded()
        incomingCallNotificationView.stopForegroundNotification()
    }

    override fun stopObserving() {
        disposables.clear()
    }

    override fun startObserving() {
        observeCallState()
    }

    private fun observeCallState() {
        disposables.add(voiceCallInteractor
            .getCallStateObservable()
            .subscribe {
                // INCOMING may schedule an announcement, and ACCEPTED switches the notification to
                // ongoing. DISCONNECTED and REJECTED stop the notification and announce the end.
                // Every other state is ignored.
                when (it) {
                    CallState.INCOMING -> announceIncomingCall()

                    CallState.ACCEPTED -> updateNotification()

                    CallState.DISCONNECTED,
                    CallState.REJECTED -> announceCallEnded()

                    else -> {
                    }
                }
            })
    }

    /**
     * apply updates the in-memory preferences before the launcher opens, so a reader of the same
     * SharedPreferences sees the flag even if the disk write has not finished.
     */
    private fun openCallScreen() {
        sharedPreferences.edit()
            .putBoolean("shouldOpenVoiceCallActivity", true)
            .apply()
        incomingCallNotificationView.openLauncher()
    }

    private fun announceIncomingCall() {
        // With the screen off, the call is announced to accessibility services after a short delay
        if (!powerManager.isInteractive) {
            // Held in disposables, so stopObserving also cancels an announcement still pending.
            disposables.add(Single.just(Unit)
                .delay(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    if (accessibilityManager.isEnabled) {
                        // Accessibility is checked when the delay fires, not when it is scheduled.
                        // The announcement carries three texts in order: title, description, app
                        // name.
                        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                            .apply {
                                text.add(resources.getString(R.string.incoming_call_notification_title))
                                text.add(resources.getString(R.string.incoming_call_notification_description))
                                text.add(resources.getString(R.string.app_name))
                            }
                            .let(accessibilityManager::sendAccessibilityEvent)
                    }
                })
        }
    }

    /**
     * Unlike the incoming announcement, this one is sent at once, whatever the screen state. The
     * notification is stopped whether or not accessibility is enabled.
     */
    private fun announceCallEnded() {
        incomingCallNotificationView.stopForegroundNotification()
        if (accessibilityManager.isEnabled) {
            AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                .apply { text.add(resources.getString(R.string.call_ended)) }
                .let(accessibilityManager::sendAccessibilityEvent)
        }
    }

    /**
     * In the foreground the ongoing notification is low priority, and in the background it is
     * high. Without a notificationId nothing happens.
     */
    private fun updateNotification() {
        notificationId?.let {
            when {
                applicationLifecycleWrapper.isForeground -> incomingCallNotificationView.startOngoingLowPriority(it)
                else -> incomingCallNotificationView.startOngoingHighPriority(it)
            }
        }
    }
}
