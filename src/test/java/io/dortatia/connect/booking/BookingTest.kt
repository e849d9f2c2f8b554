package io.dortatia.connect.booking

import android.view.View
import app.mainscreen.navigation.MainScreenState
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

/** J-MAIN-23, J-PAY-11: booking a ride from the results. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /** A signed-in user taps Book on the ride from Rathaus to Kurpark and answers the microphone question. */
    private fun bookAsSignedInUser(wallet: Account.() -> Unit = {}): Results {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        host.backend.account("anna@example.com")!!.wallet()
        val results = Results(MainScreen.open(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        val book = { results.card(0)?.findViewById<View>(R.id.bookButton) }
        assertTrue(results.screen.until { book()?.isShown == true })
        book()!!.performClick()
        results.screen.closeDialog()
        return results
    }

    @Test
    fun guestTappingBookIsSentToLogIn() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        val book = { results.card(0)?.findViewById<View>(R.id.bookButton) }
        assertTrue(results.screen.until { book()?.isShown == true })

        book()!!.performClick()
        assertEquals(WelcomeActivity::class.java.name, shadowOf(results.screen.activity).nextStartedActivity?.component?.className)
        assertTrue(host.backend.requests.none { it.contains("booking_requests") })
    }

    @Test
    fun signedInUserAnswersTheMicrophoneQuestionAndTheRequestedRideOpens() {
        val results = bookAsSignedInUser {
            paymentMethods += mapOf("id" to "visa-1", "type" to "credit_card", "processor" to "braintree",
                "properties" to mapOf("card_type" to "Visa", "last_four" to "1111", "expiry_date" to "12/2030", "is_expired" to false))
            activePaymentMethodId = "visa-1"
        }
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.RIDING_EXPERIENCE })
        // The card is a Braintree method: the device data goes to the backend before the request.
        val requests = host.backend.requests.toList()
        val account = host.backend.account("anna@example.com")!!
        assertTrue(requests.toString(), requests.indexOf("PUT /passenger/v0/users/${account.id}/wallet/payment_methods/visa-1/preparatory_data")
            in 0 until requests.indexOf("POST /passenger/v1/booking_requests"))
        assertEquals("requested", host.backend.account("anna@example.com")!!.upcomingRides.single()
            .let { (it["upcoming_ride"] as Map<*, *>)["status"] })
        assertTrue(results.screen.until { results.screen.view<View>(R.id.mainScreen_rideLayout).isShown })
    }
}
