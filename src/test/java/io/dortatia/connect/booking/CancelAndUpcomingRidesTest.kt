package io.dortatia.connect.booking

import android.app.Dialog
import android.content.ContextWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.cards.answer
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.utils.app.dialog.views.InfoDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/**
 * Rides booked for later (they stay "requested"): the
 * booked-rides button and list, opening, cancelling and dismissing a ride, cancelling on the ride screen.
 */
@RunWith(RobolectricTestRunner::class)
class CancelAndUpcomingRidesTest {
    private val host = AppHost()
    private var screen: MainScreen? = null

    @Before fun setUp() { host.start() }

    @After fun tearDown() {
        // The user leaves the app once it is done loading, so it stops its booking updates before the
        // backend goes away (the app outlives the test in this JVM).
        screen?.let { it.untilQuiet(); it.leave() }
        host.stop()
    }

    /** Anna, who booked rides from Rathaus to Kurpark for tomorrow at these hours on an earlier run, opens the app. */
    private fun annaWithRidesTomorrow(vararg hours: Int): MainScreen {
        host.signInReturningUser(EMAIL, "geheim123", "Anna", "Berger")
        hours.forEach { bookForTomorrow(it) }
        return MainScreen.open(host).also { screen = it }
    }

    /** POST passenger/v1/booking_requests with the booking object the app sends for this ride. */
    private fun bookForTomorrow(hour: Int) {
        val at = OffsetDateTime.now().plusDays(1).withHour(hour).withMinute(0).withSecond(0)
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))
        call("POST", "passenger/v1/booking_requests", """{"from": {"lat": 48.80705, "lng": 13.5461, "name": "Rathaus Freyung",
            "address": "Rathausplatz 1, 94078 Freyung"}, "to": {"lat": 48.8089, "lng": 13.5508, "name": "Kurpark Freyung",
            "address": "Kurpark, 94078 Freyung"}, "at": "$at", "by": "departure", "passenger_count": 1, "tariffs": {},
            "bookable_accessibility_options": {}, "callable_at": []}""")
    }

    /** Anna's call to the backend from elsewhere (another device). */
    private fun call(method: String, path: String, json: String) {
        val request = Request.Builder().url("${host.backend.baseUrl}/$path")
            .header("X-User-Id", host.backend.account(EMAIL)!!.id)
            .header("X-User-Token", host.backend.signIn(EMAIL, "geheim123"))
            .method(method, json.toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient().newCall(request).execute().use { check(it.isSuccessful) { "$method $path: ${it.code}" } }
    }

    private fun status(i: Int) = (host.backend.bookings.upcoming(host.backend.account(EMAIL)!!)[i]["upcoming_ride"] as Map<*, *>)["status"]

    private fun MainScreen.openBookedRides(): UpcomingRides {
        val button = view<TextView>(R.id.bookingsButton)
        check(until { button.isShown && button.text.isNotEmpty() })
        button.performClick()
        return UpcomingRides(this).also { check(until { it.rows().isNotEmpty() }) }
    }

    @Test
    fun twoRidesBookedForLaterShowTheButtonThatOpensTheirList() {
        val screen = annaWithRidesTomorrow(10, 12)
        val button = screen.view<TextView>(R.id.bookingsButton)
        assertTrue(screen.until { button.isShown && button.text.toString() == "2 booked rides" })

        button.performClick()
        assertTrue(screen.until { screen.router.currentState == MainScreenState.UPCOMING_RIDES })
        assertTrue(screen.until { UpcomingRides(screen).rows().size == 2 })
    }

    @Test
    fun bookedRidesListShowsEachRideAndClosingItReturnsToTheMap() {
        val rides = annaWithRidesTomorrow(10).openBookedRides()
        val row = rides.texts(0)
        assertTrue(row.toString(), row.containsAll(listOf("Tomorrow", "Requested", "Rathausplatz 1, 94078 Freyung", "Kurpark, 94078 Freyung", "Cancel ride")))

        rides.close()
        assertTrue(rides.screen.until { rides.screen.router.currentState == MainScreenState.START })
        rides.screen.settle()
        assertEquals(MainScreenState.START, rides.screen.router.currentState)
        assertFalse(rides.screen.view<View>(R.id.mainScreen_routesLayout).isShown)
    }

    @Test
    fun cancellingARideInTheListCancelsItAtTheBackendAndThenItCanBeDismissed() {
        val rides = annaWithRidesTomorrow(10, 12).openBookedRides()
        check(rides.screen.until { rides.rows().size == 2 })

        rides.action(0).performClick()
        rides.screen.answer("Yes")
        assertTrue(rides.screen.until { host.backend.requests.contains("PATCH /passenger/v1/booking_requests/br-1/cancellation") })
        assertTrue(rides.screen.until { "Cancelled" in rides.texts(0) && "Dismiss" in rides.texts(0) })
        assertEquals("cancelled", status(0))

        rides.action(0).performClick()
        assertTrue(rides.screen.until { rides.rows().size == 1 })
        assertTrue(rides.texts(0).toString(), "Requested" in rides.texts(0))
    }

    @Test
    fun tappingABookedRideOpensThatRideOnTheRideScreen() {
        val rides = annaWithRidesTomorrow(10, 12).openBookedRides()
        check(rides.screen.until { rides.rows().size == 2 })
        val time = rides.rows()[1].findViewById<TextView>(R.id.upcomingRideTime).text.toString()

        rides.rows()[1].performClick()
        val screen = rides.screen
        assertTrue(screen.until { screen.router.currentState == MainScreenState.RIDING_EXPERIENCE })
        val description = screen.view<TextView>(R.id.ride_card__description)
        assertTrue(screen.until { description.isShown && time in description.text })
        screen.untilQuiet()
        assertTrue(description.text.toString(), time in description.text)
        assertTrue(host.backend.requests.contains("GET /passenger/v1/booking_requests/br-2/"))
    }

    /**
     * Opens the ride booked for tomorrow from the list and taps its cancel button at once, while the
     * ride screen reloads the ride; the question stays until the reload is over.
     */
    private fun askToCancelOnTheRideScreen(): MainScreen {
        val rides = annaWithRidesTomorrow(10).openBookedRides()
        rides.rows()[0].performClick()
        val screen = rides.screen
        check(screen.until { screen.router.currentState == MainScreenState.RIDING_EXPERIENCE })
        screen.view<View>(R.id.cancellation_view).performClick()
        screen.untilQuiet()
        return screen
    }

    @Test
    fun cancellingOnTheRideScreenAsksCancelsAtTheBackendAndShowsTheCancelledRide() {
        val screen = askToCancelOnTheRideScreen()
        screen.answer("Yes")

        assertTrue(screen.until { host.backend.requests.contains("PATCH /passenger/v1/booking_requests/br-1/cancellation") })
        assertTrue(screen.until { screen.router.currentState == MainScreenState.UPCOMING_RIDES })
        assertEquals("cancelled", status(0))
        assertTrue(screen.until { "Cancelled" in UpcomingRides(screen).texts(0) })
    }

    @Test
    fun aRefusedCancelShowsTheBackendsErrorAndEndsTheLoading() {
        val screen = askToCancelOnTheRideScreen()
        // Meanwhile the ride was cancelled on another device: the backend refuses to cancel it again.
        call("PATCH", "passenger/v1/booking_requests/br-1/cancellation", "{}")
        screen.answer("Yes")

        assertTrue(screen.until { screen.dialog()?.let { "Already cancelled" in AppHost.texts(it) } == true })
        assertTrue(screen.dialogs().none { it is InfoDialog })
        assertEquals(MainScreenState.RIDING_EXPERIENCE, screen.router.currentState)
    }

    private companion object {
        const val EMAIL = "anna@example.com"
    }
}

/** The booked-rides list on [screen]. */
class UpcomingRides(val screen: MainScreen) {
    private val list: RecyclerView get() = screen.view(R.id.quariRixRecyclerView)

    fun rows(): List<View> = (0 until list.childCount).map(list::getChildAt).filter { it.isShown }

    fun texts(position: Int): List<String> = rows().getOrNull(position)?.let { AppHost.texts(it) } ?: emptyList()

    fun action(position: Int): View = rows()[position].findViewById(R.id.upcomingRideActionButton)

    /** Taps the toolbar's close button. */
    fun close() {
        val toolbar = screen.view<Toolbar>(R.id.loadingRideToolbar)
        arrayListOf<View>().also { toolbar.findViewsWithText(it, toolbar.navigationContentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
            .single().performClick()
    }
}

/** The shown dialogs of this screen's activity, oldest first (an app left from an earlier test may show its own). */
fun MainScreen.dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { dialog ->
    dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.any { it === activity }
}

fun MainScreen.dialog(): Dialog? = dialogs().lastOrNull()

/** Waits until the app has sent no request to the backend for half a second. */
fun MainScreen.untilQuiet() {
    do {
        val sent = host.backend.requests.size
        until(500) { host.backend.requests.size != sent }
    } while (host.backend.requests.size != sent)
}

/** The user leaves the app: the main screen is paused, stopped and destroyed as on a device. */
fun MainScreen.leave() = InstrumentationRegistry.getInstrumentation().run {
    callActivityOnPause(activity)
    callActivityOnStop(activity)
    callActivityOnDestroy(activity)
}
