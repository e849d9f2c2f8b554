/*
 * Tests the ride-feedback top sheet that follows a finished ride. Setup turns feedback on in
 * Remote Config, signs a user in, and stores a closed booking whose last stop was ten minutes ago.
 * Each test opens the main screen and taps a rating or the dismiss button. It then reads the
 * feedback the backend recorded for the account, the requests made, and whether the stored booking
 * and sheet remain.
 */
package io.dortatia.connect.cards

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.dortatia.connect.data.Location
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.Booking
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Stop
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.userFeedback.view.TopSheetBehavior
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/**
 * The feedback top sheet after a finished ride. The ride itself is
 * the booking's part; here it is what a finished ride leaves stored (the feedback store's latest
 * booking), with ride feedback switched on in the project's Remote Config.
 */
@RunWith(RobolectricTestRunner::class)
class RideFeedbackTest {
    private val host = AppHost()
    /**
     * The backend keeps feedback per account id. orEmpty yields an empty list before anything has
     * been sent, and !! fails if the account does not exist.
     */
    private val sent get() = host.backend.rideFeedback[host.backend.account("anna@example.com")!!.id].orEmpty()

    @Before fun setUp() {
        // Set before host.start, so the value is already in place when the app reads its Remote
        // Config.
        FirebaseRemoteConfig.SERVER_VALUES["isUserFeedbackEnabled"] = "true"
        host.start()
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        // A ride from Stadtplatz to Kurpark that ended ten minutes ago.
        val stops = listOf(Stop(Location(48.80755, 13.54695, "Stadtplatz")),
            Stop(Location(48.80890, 13.55080, "Kurpark Freyung"), latestTime = Date(System.currentTimeMillis() - 600_000)))
        // Stored under "latest_booking", which the feedback sheet reads at start. The second
        // stop's latestTime is 600_000 ms, ten minutes, in the past.
        host.application.appComponent.persister.save("latest_booking",
            BookedRide.BookingWrapper(booking = Booking("booking-7", "closed"), segments = listOf(Segment("rideshare", stops = stops)), payment = null))
    }

    @After fun tearDown() = host.stop()

    private val MainScreen.sheetExpanded
        get() = TopSheetBehavior.from(view<View>(R.id.userFeedbackTopSheet)).getState() == TopSheetBehavior.STATE_EXPANDED

    /**
     * Requires both the expanded state and the question text, because an expanded but still empty
     * sheet is not yet shown.
     */
    private fun MainScreen.feedbackShown() = until {
        sheetExpanded && AppHost.texts(view<View>(R.id.contentLayout)).contains("How was your ride?")
    }

    @Test
    fun lowRatingThenReasonsAndTextAreSent() {
        val screen = MainScreen.open(host)
        assertTrue(screen.feedbackShown())
        assertTrue(AppHost.texts(screen.view<View>(R.id.contentLayout)).containsAll(listOf("Stadtplatz", "Kurpark Freyung")))

        screen.view<View>(R.id.threeStarsButton).performClick()
        // A three-star tap sends the rating at once, as the first submission, and opens the
        // improvement questions.
        assertTrue(screen.until { screen.view<View>(R.id.improvementsLayout).isShown && sent.size == 1 })
        assertEquals(mapOf("ride_rating" to listOf("3_stars")), sent[0].answers)

        val pills = screen.view<RecyclerView>(R.id.reasonPillsRecyclerView)
        // Four reason pills are expected.
        assertTrue(screen.until { pills.childCount == 4 })
        // The first pill is sent as "punctuality", as the second submission's answers show.
        pills.getChildAt(0).performClick()
        screen.view<EditText>(R.id.feedbackEditText).setText("The bus came late")
        screen.view<View>(R.id.submitFeedbackButton).performClick()

        assertTrue(screen.until { sent.size == 2 })
        assertEquals("booking-7", sent[1].referenceId)
        // Reasons and free text go under separate keys, each as a list of values.
        assertEquals(mapOf("multiple_ride_improvements" to listOf("punctuality"), "tell_more_improvement_text" to listOf("The bus came late")), sent[1].answers)
        // After the full submission the stored booking is removed, so the sheet has nothing to ask
        // about later.
        assertTrue(screen.until { host.application.appComponent.persister.get("latest_booking", BookedRide.BookingWrapper::class.java) == null })
    }

    /** F-7: a five-star rating asks the Play Store for its review sheet (the host's) instead of closing the app. */
    @Test
    fun fiveStarsAskForTheStoreReviewAndKeepTheAppOpen() {
        // Five stars send only the rating and then bind the Play Store's in-app review service,
        // which is checked through the started services.
        val screen = MainScreen.open(host)
        assertTrue(screen.feedbackShown())

        screen.view<View>(R.id.fiveStarsButton).performClick()
        assertTrue(screen.until { sent.size == 1 })
        assertEquals(mapOf("ride_rating" to listOf("5_stars")), sent[0].answers)
        assertTrue(screen.until {
            shadowOf(host.application).allStartedServices.any { it.action == "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE" && it.`package` == "com.android.vending" }
        })
        // After 62 more frames the activity is still not finishing.
        screen.settle(1_000)
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun closingWithoutRatingSendsNothingAndTheSheetDoesNotReturn() {
        val screen = MainScreen.open(host)
        assertTrue(screen.feedbackShown())

        // Dismissing without a rating must send no answers and make no feedback request at all.
        screen.view<View>(R.id.dismissRatingCardButton).performClick()
        screen.settle(1_000)
        assertTrue(sent.isEmpty())
        assertFalse(host.backend.requests.any { it.startsWith("POST /passenger/v0/feedback/") })

        screen.activity.finish()
        // The screen is reopened on the same stored state, and the sheet must not expand again.
        val again = MainScreen.open(host)
        again.settle(1_000)
        assertFalse(again.sheetExpanded)
    }
}
