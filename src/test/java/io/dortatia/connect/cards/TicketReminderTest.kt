package io.dortatia.connect.cards

import androidx.preference.PreferenceManager
import androidx.test.platform.app.InstrumentationRegistry
import io.dortatia.connect.data.routes.Tariff.TariffTicket
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The ticket reminder once a ride requested with a public-transport ticket is confirmed.
 * The request is the booking's part; here it is what requesting it leaves: the stored ticket of the
 * request and the ride among the user's upcoming rides at the backend.
 */
@RunWith(RobolectricTestRunner::class)
class TicketReminderTest {
    private val host = AppHost()
    private val ticket = TariffTicket("Deutschlandticket", TariffTicket.Type.PUBLIC_TRANSPORT, "Bring your Deutschlandticket",
        listOf(TariffTicket.PurchaseOption("Buy it in the ticket app.", TariffTicket.PurchaseOption.Properties("ticket_shop"))))

    @Before fun setUp() {
        host.start()
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        // Usage data were declined on an earlier start (that dialog and this one share DialogManager's click stream).
        host.application.appComponent.analyticsController().switchOffAnalytics()
        host.application.appComponent.persister.save("tariffTicketsKey", mapOf("request-1" to ticket))
    }

    @After fun tearDown() = host.stop()

    /** The ride of [requestId] among the user's upcoming rides at the backend, in [status]. */
    private fun ride(requestId: String, status: String) {
        val rides = host.backend.account("anna@example.com")!!.upcomingRides
        rides.removeAll { (it["upcoming_ride"] as Map<*, *>)["booking_request_id"] == requestId }
        rides += mapOf("upcoming_ride" to mapOf(
            "booking_id" to "booking-$requestId".takeIf { status == "confirmed" }, "booking_request_id" to requestId, "status" to status,
            "locations" to mapOf("pickup" to mapOf("address" to "Stadtplatz"), "dropoff" to mapOf("address" to "Kurpark"))))
    }

    /** The user switches to another app and back: the main screen pauses and resumes. */
    private fun MainScreen.leaveAndReturn() {
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnResume(activity) }
        settle()
    }

    private fun MainScreen.reminderShown() = until {
        host.latestDialog()?.let { AppHost.texts(it).containsAll(listOf("Bring your Deutschlandticket", "Buy it in the ticket app.", "Open Tickets")) } == true
    }

    /** Opens the main screen while request-1 waits for confirmation; the backend confirms it while the user is away. */
    private fun confirmedWhileAway(): MainScreen {
        ride("request-1", "requested")
        val screen = MainScreen.open(host)
        screen.settle(1_000)
        ride("request-1", "confirmed")
        screen.leaveAndReturn()
        return screen
    }

    @Test
    fun confirmedRideWithTicketRemindsAndOpensTheTicketApp() {
        val screen = confirmedWhileAway()

        assertTrue(screen.reminderShown())
        assertTrue(host.backend.requests.any { it.startsWith("GET /connect/v0/links/ticket_shop") })
        screen.answer("Open Tickets")
        // The ticket app is not installed: its store page opens.
        assertTrue(shadowOf(screen.activity).nextStartedActivity.dataString!!.endsWith("details?id=io.dortatia.tickets"))
    }

    @Test
    fun dontShowAgainIsKeptForTheNextTicket() {
        val screen = confirmedWhileAway()
        assertTrue(screen.reminderShown())
        screen.answer("Don't show again")
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.application).getBoolean("showTicketReminderKey", true))

        host.application.appComponent.persister.save("tariffTicketsKey", mapOf("request-2" to ticket))
        ride("request-2", "confirmed")
        val fetches = host.backend.requests.count { it.startsWith("GET /passenger/v1/upcoming_rides") }
        screen.leaveAndReturn()
        assertTrue(screen.until { host.backend.requests.count { it.startsWith("GET /passenger/v1/upcoming_rides") } > fetches })
        screen.settle(2_000)
        assertTrue(host.latestDialog() == null)
        assertEquals(1, host.backend.requests.count { it.startsWith("GET /connect/v0/links/ticket_shop") })
    }
}
