/*
 * Carries one Firebase registration token, kept private within the data class.
 */
package io.dortatia.connect.data.pushNotifications

data class PushNotificationSubscription(
    private val firebaseRegistrationToken: String
)
