/*
 * Receives Firebase push messages, first offering each one to the Twilio Voice SDK and otherwise
 * turning booking events into notifications that can be tapped. When Voice.handleMessage
 * recognises the payload, call invites and cancellations are forwarded as intents to
 * IncomingCallNotificationService. Otherwise the "event" data key is matched to a PushEvent, the
 * data map is copied into launcher intent extras, and a notification is posted on the RIDE_UPDATES
 * channel. New registration tokens are handed to FirebaseInstanceIdHelper, and the injected fields
 * are filled in onCreate, which Android runs before any callback.
 */
package io.dortatia.connect.base.pushNotifications

import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.twilio.voice.CallException
import com.twilio.voice.CallInvite
import com.twilio.voice.CancelledCallInvite
import com.twilio.voice.MessageListener
import com.twilio.voice.Voice
import io.dortatia.connect.base.ConnectApplication
import io.dortatia.connect.base.pushNotifications.helper.FirebaseInstanceIdHelper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.freyung.R
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.voiceCall.notification.view.IncomingCallNotificationService
import javax.inject.Inject

/**
 * Extends the Firebase library service of the same simple name, so the superclass has to be
 * written fully qualified.
 */
class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    @Inject lateinit var firebaseInstanceIdHelper: FirebaseInstanceIdHelper
    @Inject lateinit var bookingInteractor: BookingInteractor
    @Inject lateinit var clock: Clock

    /**
     * Firebase calls this when a registration token is issued or rotated; storing it is left to
     * the helper.
     */
    override fun onNewToken(token: String) {
        firebaseInstanceIdHelper.saveToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Twilio call payloads are consumed by the SDK and get no ride notification; only messages
        // it does not recognise reach the event handling below.
        if (!handleTwilioMessage(remoteMessage)) {
            // A missing or unrecognised event value becomes null and falls into the ignore branch,
            // so nothing is posted.
            val event = PushEvent.fromValue(remoteMessage.data["event"])
            // Every data entry, including the event key itself, travels to LauncherActivity as a
            // string extra.
            val extras = remoteMessage.data.toBundle()
            // This one value is both the PendingIntent request code and the notify id, so a later
            // push with the same value replaces the notification already shown.
            val notificationId = clock.now().toInt()

            // Each branch yields either a built Notification or null, and only non-null results
            // are posted below.
            val android = when (event) {
                // An accepted booking also informs the booking interactor when the push arrives,
                // before any notification is built.
                PushEvent.BOOKING_ACCEPT_SUCCEEDED -> {
                    bookingInteractor.onBookingAccepted()
                    val intent = LauncherActivity.createIntent(applicationContext, extras)
                    // The notification id is the request code, so each notification's tap keeps
                    // its own push's extras; FLAG_UPDATE_CURRENT only refreshes a reused id.
                    val contentIntent = PendingIntent.getActivity(
                        applicationContext,
                        notificationId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    // Title and body come from the push's notification block and are passed as
                    // null when the push has none.
                    NotificationCompat.Builder(this, "RIDE_UPDATES")
                        .setContentTitle(remoteMessage.notification?.title)
                        .setContentText(remoteMessage.notification?.body)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setStyle(
                            NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body)
                        )
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build()
                }
                // These events build the same notification as the accepted case, but the booking
                // interactor is not informed.
                PushEvent.BOOKING_REJECT,
                PushEvent.BOOKING_ACCEPT_PAYMENT_FAILED,
                PushEvent.BOOKING_ACCEPT_PAYMENT_METHOD_REAUTHORIZATION_REQUIRED,
                PushEvent.BOOKING_ACCEPT_PAYMENT_USER_REAUTHENTICATION_REQUIRED,
                PushEvent.BOOKING_ACCEPT_PAYMENT_SERVER_ERROR,
                PushEvent.BOOKING_PICKUP_ETA_UPDATE,
                PushEvent.VEHICLE_ARRIVAL_PICKUP -> {
                    val intent = LauncherActivity.createIntent(applicationContext, extras)
                    val contentIntent = PendingIntent.getActivity(
                        applicationContext,
                        notificationId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    NotificationCompat.Builder(this, "RIDE_UPDATES")
                        .setContentTitle(remoteMessage.notification?.title)
                        .setContentText(remoteMessage.notification?.body)
                        .setSmallIcon(R.drawable.icon_notification)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification?.body))
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true)
                        .build()
                }
                // These known events produce no notification, and the push is dropped without any
                // other action.
                PushEvent.BOOKING_ACCEPT_RESERVATION_ACCEPTANCE_FAILED,
                PushEvent.BOOKING_ACCEPT_PAYMENT_METHOD_EXPIRED,
                PushEvent.BOOKING_CANCEL -> {
                    // ignore
                    null
                }
                null -> {
                    // ignore
                    null
                }
            }

            // The RIDE_UPDATES channel is not created here, so on Android 8 and later it must
            // already exist for the notification to appear.
            android?.let {
                val notificationManager = NotificationManagerCompat.from(applicationContext)
                notificationManager.notify(notificationId, it)
            }
        }
    }

    /**
     * Copies each string entry into a Bundle for intent extras; an empty map yields an empty
     * Bundle.
     */
    private fun Map<String, String>.toBundle() = Bundle().apply {
        entries.forEach {
            putString(it.key, it.value)
        }
    }

    /**
     * Returns true when the data is a Twilio Voice payload, in which case the listener below
     * receives the invite or cancellation; false sends the message on to the booking event
     * handling.
     */
    private fun handleTwilioMessage(remoteMessage: RemoteMessage): Boolean =
        Voice.handleMessage(this, remoteMessage.data, object : MessageListener {
            override fun onCallInvite(callInvite: CallInvite) {
                notifyIncomingCall(callInvite)
            }

            override fun onCancelledCallInvite(
                cancelledCallInvite: CancelledCallInvite,
                callException: CallException?
            ) {
                // The CallException is not used; only the cancelled invite is passed to the
                // notification service.
                notifyCallCancelled(cancelledCallInvite)
            }
        })

    /**
     * Both call notifiers start IncomingCallNotificationService with an action string and the
     * invite as an extra, so these action and extra names must match what that service reads.
     */
    fun notifyCallCancelled(cancelledCallInvite: CancelledCallInvite) {
        val intent = Intent(this, IncomingCallNotificationService::class.java)
        intent.action = "ACTION_CANCEL_CALL"
        intent.putExtra("CANCELLED_CALL_INVITE", cancelledCallInvite)
        startService(intent)
    }

    fun notifyIncomingCall(callInvite: CallInvite) {
        val intent = Intent(this, IncomingCallNotificationService::class.java)
        intent.action = "ACTION_INCOMING_CALL"
        intent.putExtra("INCOMING_CALL_INVITE", callInvite)
        startService(intent)
    }

    /**
     * Injection must happen here, before Firebase delivers tokens or messages, or the lateinit
     * fields throw on first use.
     */
    override fun onCreate() {
        super.onCreate()
        // The cast fails if the app's Application class is not ConnectApplication.
        val appComponent = (application as ConnectApplication).appComponent
        appComponent.injectFirebaseMessagingService(this)
    }
}
