package io.dortatia.connect.base.pushNotifications.helper

import app.auth.storage.UserAccountPersisterHelper
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.passenger.api.PassengerRepository
import com.google.firebase.messaging.FirebaseMessaging
import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import com.twilio.voice.UnregistrationListener
import com.twilio.voice.Voice
import io.dortatia.connect.data.pushNotifications.PushNotificationSubscription
import io.dortatia.connect.data.pushNotifications.PushNotificationSubscriptionWrapper
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Keeps the backend and Twilio Voice informed of this device's Firebase Cloud Messaging token,
 * so that ride updates and incoming calls reach it as push messages.
 */
class FirebaseInstanceIdHelper @Inject constructor(
    private val firebaseMessaging: FirebaseMessaging,
    private val passengerApi: PassengerRepository,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
) {

    /** Sends a new token to the backend when a user is logged in; otherwise login sends it. */
    fun saveToken(token: String) {
        if (userAccountPersisterHelper.isLoggedIn()) {
            sendTokenToBackend(token)
        }
    }

    fun sendCurrentPushNotificationTokenToBackend() {
        withToken(::sendTokenToBackend)
    }

    /** Registers this device for incoming calls of the user the access token belongs to. */
    fun registerTwilioForVoiceCommunication(accessToken: String) {
        withToken { token ->
            Voice.register(accessToken, Voice.RegistrationChannel.FCM, token, object : RegistrationListener {
                override fun onRegistered(accessToken: String, fcmToken: String) = Unit

                override fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String) {
                    firebaseAnalyticsWrapper.logException(registrationException)
                }
            })
        }
    }

    fun unRegisterTwilioForVoiceCommunication(accessToken: String) {
        withToken { token ->
            Voice.unregister(accessToken, Voice.RegistrationChannel.FCM, token, object : UnregistrationListener {
                override fun onUnregistered(accessToken: String, fcmToken: String) = Unit

                override fun onError(registrationException: RegistrationException, accessToken: String, fcmToken: String) {
                    firebaseAnalyticsWrapper.logException(registrationException)
                }
            })
        }
    }

    private fun sendTokenToBackend(token: String) {
        passengerApi.updatePushSubscription(
            PushNotificationSubscriptionWrapper(PushNotificationSubscription(token))
        )
            .subscribeOn(Schedulers.io())
            .subscribe({}, firebaseAnalyticsWrapper::logException)
    }

    /** Runs [action] with the current token; failures to get one are logged. */
    private fun withToken(action: (String) -> Unit) {
        firebaseMessaging.token
            .addOnSuccessListener { token -> token?.let(action) }
            .addOnFailureListener(firebaseAnalyticsWrapper::logException)
    }
}
