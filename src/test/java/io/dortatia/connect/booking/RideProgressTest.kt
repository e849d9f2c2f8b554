/*
 * These tests follow a booked ride as the fake backend moves it through its states, and check what
 * the app shows at each stage. setUp shortens each backend step to four seconds, so a 15-second
 * wait covers up to three steps. The bookings getter reads the app's own booking interactor to see
 * the state the app holds. Setting the backend's decision before booking ends the ride
 * differently. Each such test checks the dialog that appears and where its button leads.
 */
package io.dortatia.connect.booking

import android.view.View
import android.widget.TextView
import app.mainscreen.navigation.MainScreenState
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.dortatia.connect.cards.answer
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentListScreenActivity
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A booked ride moves on by itself at the backend (vehicle sent, on its
 * way, passenger picked up, dropped off; one state per step) and the app follows it through the
 * booking's websocket.
 */
@RunWith(RobolectricTestRunner::class)
class RideProgressTest {
    private val host = AppHost()
    /**
     * A getter, so the interactor is taken from the app the host started, after setUp.
     */
    private val bookings get() = host.application.appComponent.provideBookingInteractor()

    @Before fun setUp() {
        host.start()
        host.backend.bookings.stepMillis = 4_000
    }

    @After fun tearDown() = host.stop()

    /** Anna books the ride from Rathaus to Kurpark now, paying by card, and answers the microphone question. */
    private fun book() = host.bookAsSignedInUser(visaCard).screen

    /** As [book]; the ride screen then shows the driver the backend sent. */
    private fun bookNow() = book().also { screen ->
        assertTrue(screen.until(15_000) { screen.view<TextView>(R.id.typeface_driver).text.toString() == "Josef" })
    }

    /**
     * Polls the host's latest dialog for the text. If it never shows, the shown dialogs are
     * printed with their visibility and texts, and false is returned for the assert.
     */
    private fun MainScreen.dialogShows(text: String) = until(15_000) { host.latestDialog()?.let { text in AppHost.texts(it) } == true }
        .also { if (!it) println("DIALOGS " + org.robolectric.shadows.ShadowDialog.getShownDialogs().map { d -> d.isShowing.toString() + AppHost.texts(d) }) }

    @Test
    fun rideScreenFollowsTheRideUntilDropOffAndAsksForFeedback() {
        FirebaseRemoteConfig.SERVER_VALUES["isUserFeedbackEnabled"] = "true"
        val screen = bookNow()
        // The registration plate shows the vehicle the backend sent.
        assertTrue(AppHost.texts(screen.view<View>(R.id.mainScreen_rideLayout)).contains("FRG-RB 12"))

        // A closed pickup task means the passenger was picked up; the drop-off step follows.
        assertTrue(screen.until(15_000) { bookings.getPickupTaskStatus() == "closed" })
        // Dropped off: the booking is closed, the ride screen is left and the finished ride asks for feedback.
        assertTrue(screen.until(15_000) { screen.router.currentState != MainScreenState.RIDING_EXPERIENCE })
        assertTrue(screen.until { AppHost.texts(screen.view<View>(R.id.contentLayout)).contains("How was your ride?") })
    }

    @Test
    fun activeRideCardShowsTheWayToPickupThenToDropOff() {
        val screen = bookNow()
        // Closing the ride screen goes back to START, where the active-ride card shows.
        screen.view<View>(R.id.closeButton).performClick()
        // The header is read from its content description, not its text; a missing one gives an
        // empty string.
        val header = { screen.view<TextView>(R.id.activeRideCardHeaderTitle).contentDescription?.toString().orEmpty() }
        assertTrue(screen.until { screen.router.currentState == MainScreenState.START && header().startsWith("Upcoming ride") })
        assertTrue(header(), header().contains("Rathaus"))

        assertTrue(screen.until(15_000) { header().startsWith("Active ride") })
        assertTrue(header(), header().endsWith("Kurpark Freyung"))
    }

    @Test
    fun rejectedRideNowOffersToSearchAgain() {
        host.backend.bookings.decision = "rejected"
        val screen = book()
        assertTrue(screen.dialogShows("No vehicle could take your ride right now. Please search again."))
        // The count is taken once the dialog shows, so "Search again" must add exactly one routes
        // request.
        val searches = host.backend.requests.count { it.startsWith("GET /connect/v0/routes") }
        screen.answer("Search again")
        assertTrue(screen.until { host.backend.requests.count { it.startsWith("GET /connect/v0/routes") } == searches + 1 })
        assertTrue(screen.until { screen.router.currentState == MainScreenState.RESULTS })
    }

    @Test
    fun rideCancelledByTheDriverOnTheWayShowsItsDialogAndEnds() {
        host.backend.bookings.decision = "cancelled"
        val screen = bookNow()
        assertTrue(screen.dialogShows("Your ride was cancelled. Please book a new ride."))
        screen.answer("OK")
        // Both checks must hold together: back at START, and the app holds no current booked ride.
        assertTrue(screen.until { screen.router.currentState == MainScreenState.START && bookings.getCurrentBookedRide() == null })
    }

    @Test
    fun refusedPaymentShowsItsDialogAndLeadsToThePayments() {
        host.backend.bookings.decision = "reservation_rejected"
        val screen = book()
        assertTrue(screen.dialogShows("Payment failed"))
        screen.answer("Manage payments")
        // The payments screen is only read from the shadow's next started activity; the test does
        // not open it.
        assertTrue(screen.until { shadowOf(screen.activity).nextStartedActivity?.component?.className == PaymentListScreenActivity::class.java.name })
    }
}
