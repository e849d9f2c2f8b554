/*
 * Signs in, then hands ride pushes (event, booking_id and a notification title and body) to the
 * app's messaging service through Pushes, and reads the notifications it posts. Tests check the
 * RIDE_UPDATES channel, which events post a notification, and that a tap leads through
 * LauncherActivity to MainScreenActivity carrying the push data. They also check that an accepted
 * booking reloads upcoming rides and that new tokens reach the backend only while signed in. A
 * stored token plus a launch must register with Twilio Voice using a backend access token.
 */
package io.dortatia.connect.push

import com.twilio.voice.Voice
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.push.Pushes.Companion.text
import io.dortatia.connect.push.Pushes.Companion.title
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** Ride pushes and token refresh, handed to the app's FirebaseMessagingService. */
@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val host = AppHost()
    /**
     * Pushes keeps one service instance per class for the whole test.
     */
    private val pushes = Pushes(host)

    @Before fun setUp() {
        host.start()
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
    }

    @After fun tearDown() = host.stop()

    /**
     * Every ride push has the same title and body; the booking id defaults to b-17.
     */
    private fun ridePush(event: String, bookingId: String = "b-17") = pushes.deliver(
        mapOf("event" to event, "booking_id" to bookingId), title = "Your ride", body = "The driver is 3 minutes away"
    )

    @Test
    fun ridePushPostsNotificationOnRideUpdatesWhoseTapOpensLauncherWithTheData() {
        // The channel exists before any push arrives.
        assertNotNull(pushes.notificationManager.getNotificationChannel("RIDE_UPDATES"))

        ridePush("booking:pickup:eta:update")
        val notification = pushes.notification("RIDE_UPDATES")!!
        assertEquals("Your ride", notification.title())
        assertEquals("The driver is 3 minutes away", notification.text())
        Thread.sleep(2) // a later push, under a later notification id
        ridePush("vehicle:arrival:pickup", bookingId = "b-18")
        // Two pushes give two notifications, not one replaced.
        assertEquals(2, pushes.notifications().size)

        // Sending the content intent starts an activity, which the shadow application records as
        // the next started activity.
        notification.contentIntent.send()
        val intent = shadowOf(host.application).nextStartedActivity
        assertEquals(LauncherActivity::class.java.name, intent.component!!.className)
        assertEquals("booking:pickup:eta:update", intent.getStringExtra("event"))
        // The launcher is built from that intent and followed until it stops on the last activity.
        val last = host.follow(Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get(), timeoutMs = 5_000)
        assertTrue(last is MainScreenActivity)
        // The booking id from the push reaches the main screen's intent.
        assertEquals("b-17", last.intent.getStringExtra("booking_id"))

        // !== picks the other notification by identity, since both share a channel.
        pushes.notifications().single { it !== notification }.contentIntent.send()
        val newer = shadowOf(host.application).nextStartedActivity
        assertEquals("vehicle:arrival:pickup", newer.getStringExtra("event"))
        assertEquals("b-18", newer.getStringExtra("booking_id"))
    }

    @Test
    fun eachHandledEventPostsANotificationAndOthersNone() {
        val handled = listOf(
            "booking:reject", "booking:accept:payment_failed", "booking:accept:payment_method_reauthorization_required",
            "booking:accept:payment_user_reauthentication_required", "booking:accept:payment_server_error",
            "booking:pickup:eta:update", "vehicle:arrival:pickup", "booking:accept:succeeded"
        )
        // Three events outside the handled list must post nothing.
        for (event in handled + listOf("booking:cancel", "booking:accept:payment_method_expired", "booking:unknown")) {
            ridePush(event)
            val posted = pushes.notifications().filter { it.channelId == "RIDE_UPDATES" }
            // Cancelling after each push makes the next count cover only that push.
            pushes.notificationManager.cancelAll()
            // The event is the assertion message, so a failure names the event.
            assertEquals(event, if (event in handled) 1 else 0, posted.size)
        }
    }

    @Test
    fun acceptedBookingPushReloadsTheBookingState() {
        // Clearing first means a matching request must come from this push.
        host.backend.requests.clear()
        ridePush("booking:accept:succeeded")

        assertTrue(host.waitFor { host.backend.requests.any { it.startsWith("GET /passenger/v1/upcoming_rides") } })
    }

    @Test
    fun newTokenReachesTheBackendOnlyForASignedInUser() {
        pushes.newToken("fcm-token-1")
        assertTrue(host.waitFor { host.backend.account("anna@example.com")!!.pushToken == "fcm-token-1" })

        // Deletes the stored signed-in user, so the app sees no user for the next token.
        host.application.appComponent.provideUserAccountPersister().deleteLoggedInUserInformation()
        host.backend.requests.clear()
        pushes.newToken("fcm-token-2")
        // Waits a full second, since the condition never holds, before checking that nothing was
        // sent.
        host.waitFor(1_000) { false }
        assertTrue(host.backend.requests.none { it.contains("push_notification_subscription") })
    }

    @Test
    fun startUpRegistersTwilioWithTheBackendsAccessTokenAndTheDeviceToken() {
        // The token is stored before launch, so the app finds it at startup.
        pushes.storeToken("fcm-token-3")
        host.follow(host.launch(), timeoutMs = 5_000)

        fun accessToken() = Voice.registrations().entries.firstOrNull { it.value == "fcm-token-3" }?.key
        assertTrue(host.waitFor { accessToken() != null })
        // The "TW." prefix is removed and the rest is URL-safe Base64 decoded; the decoded grant
        // must contain the account's id.
        val grant = String(Base64.getUrlDecoder().decode(accessToken()!!.removePrefix("TW.")))
        assertTrue(grant, grant.contains(host.backend.account("anna@example.com")!!.id))
        // The same startup also sends the device token to the backend.
        assertTrue(host.waitFor { host.backend.account("anna@example.com")!!.pushToken == "fcm-token-3" })
    }
}
