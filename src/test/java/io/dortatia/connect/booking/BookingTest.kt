/*
 * These tests cover booking from the route results. The top-level visaCard and bookAsSignedInUser
 * are shared within the package; RideProgressTest books through them too. bookAsSignedInUser signs
 * a user in and applies the wallet lambda to the backend account. It then opens the main screen,
 * searches, waits for the first result's Book button, taps it and closes the following dialog.
 * Tests then check the router state, the order of the backend's request log and the bookings the
 * backend holds.
 */
package io.dortatia.connect.booking

import android.view.View
import app.mainscreen.navigation.MainScreenState
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.routes.Results
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

/** Anna's Braintree card, chosen as her active payment method. */
internal val visaCard: Account.() -> Unit = {
    paymentMethods += mapOf("id" to "visa-1", "type" to "credit_card", "processor" to "braintree",
        "properties" to mapOf("card_type" to "Visa", "last_four" to "1111", "expiry_date" to "12/2030", "is_expired" to false))
    activePaymentMethodId = "visa-1"
}

/** A signed-in user taps Book on the ride from Rathaus to Kurpark now and answers the microphone question. */
internal fun AppHost.bookAsSignedInUser(wallet: Account.() -> Unit = {}): Results {
    signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
    // The lambda runs with the backend account as receiver, so the default leaves the account as
    // it is. It must run after sign-in, or account(...)!! would throw.
    backend.account("anna@example.com")!!.wallet()
    val results = Results(MainScreen.open(this))
    results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
    // A lambda, so every call looks up the current first card again; it gives null while no card
    // is there.
    val book = { results.card(0)?.findViewById<View>(R.id.bookButton) }
    assertTrue(results.screen.until { book()?.isShown == true })
    book()!!.performClick()
    results.screen.closeDialog()
    return results
}

/** Booking a ride from the results. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    @Test
    fun guestTappingBookIsSentToLogIn() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        val book = { results.card(0)?.findViewById<View>(R.id.bookButton) }
        assertTrue(results.screen.until { book()?.isShown == true })

        book()!!.performClick()
        // The start of the welcome screen is only read from the shadow's next started activity;
        // the test does not follow it.
        assertEquals(WelcomeActivity::class.java.name, shadowOf(results.screen.activity).nextStartedActivity?.component?.className)
        assertTrue(host.backend.requests.none { it.contains("booking_requests") })
    }

    @Test
    fun signedInUserAnswersTheMicrophoneQuestionAndTheRequestedRideOpens() {
        val results = host.bookAsSignedInUser(visaCard)
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.RIDING_EXPERIENCE })
        // The card is a Braintree method: the device data goes to the backend before the request.
        val requests = host.backend.requests.toList()
        val account = host.backend.account("anna@example.com")!!
        // indexOf gives -1 when a request is missing. So the PUT must be present and come strictly
        // before the POST; without the POST, the range 0 until -1 is empty and the check fails.
        assertTrue(requests.toString(), requests.indexOf("PUT /passenger/v0/users/${account.id}/wallet/payment_methods/visa-1/preparatory_data")
            in 0 until requests.indexOf("POST /passenger/v1/booking_requests"))
        // Exactly one upcoming booking is allowed, so a second booking request would fail here.
        assertEquals(1, host.backend.bookings.upcoming(host.backend.account("anna@example.com")!!).size)
        assertTrue(results.screen.until { results.screen.view<View>(R.id.mainScreen_rideLayout).isShown })
    }

    @Test
    fun rideMoreThanHalfAnHourAwayIsRequestedOnlyAfterTheDisclaimer() {
        FirebaseRemoteConfig.SERVER_VALUES["isSearchByTimeEnabled"] = "true"
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val results = Results(MainScreen.open(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        assertTrue(results.screen.until { results.count() > 0 })
        // Arrive in 90 minutes: the request is processed about 40 minutes from now.
        results.bubble(R.drawable.icon_time_picker).performClick()
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.TIME_PICKER })
        results.screen.view<TabLayout>(R.id.date_tabs).getTabAt(1)!!.select()
        results.screen.view<View>(R.id.third_shortcut).performClick()
        results.screen.view<View>(R.id.searchButton).performClick()
        // Two routes requests are expected: the first search plus the search for the chosen time.
        assertTrue(results.screen.until { host.backend.requests.count { it.startsWith("GET /connect/v0/routes") } == 2 })
        val book = { results.card(0)?.findViewById<View>(R.id.bookButton) }
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.RESULTS && book()?.isShown == true })

        book()!!.performClick()
        // The first dialog is the disclaimer; no booking request may exist until it is answered,
        // and the dialog after it is then closed.
        results.screen.closeDialog("Request ride")
        assertTrue(host.backend.requests.none { it.contains("booking_requests") })
        results.screen.closeDialog()
        assertTrue(results.screen.until { results.screen.view<View>(R.id.mainScreen_rideLayout).isShown })
        // single() throws unless exactly one upcoming booking exists; its ride status must still
        // be "requested".
        assertEquals("requested", host.backend.bookings.upcoming(host.backend.account("anna@example.com")!!).single()
            .let { (it["upcoming_ride"] as Map<*, *>)["status"] })
    }
}
