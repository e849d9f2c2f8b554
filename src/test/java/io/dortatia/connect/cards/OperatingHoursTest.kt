/*
 * Tests the operating-hours bottom sheet for the region that covers the device's position. Each
 * test sets up the backend's single region, grants location and opens the screen as a guest, then
 * sends a GPS fix. The sheet's collapsed or hidden state and its texts show whether the region is
 * running now, when it runs next, or that no region covers the fix.
 */
package io.dortatia.connect.cards

import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.mainscreen.MainScreen.Companion.fix
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** The operating-hours sheet of the region the device is in, on the start screen. */
@RunWith(RobolectricTestRunner::class)
class OperatingHoursTest {
    private val host = AppHost()
    /**
     * single() throws unless the backend holds exactly one region, which the hour and closed-day
     * changes below rely on.
     */
    private val region get() = host.backend.regions.single()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * Permission and GPS are set up before the screen opens, and the fix is simulated only after
     * it is open.
     */
    private fun startAt(lat: Double, lng: Double): MainScreen {
        val device = MainScreen.grantLocation(host)
        val screen = MainScreen.asGuest(host)
        device.fix(lat, lng)
        return screen
    }

    /**
     * Returns the bottom sheet behaviour attached to the scroll view, whose state the tests poll.
     */
    private val MainScreen.sheet get() = BottomSheetBehavior.from(view<View>(R.id.bottomSheetScrollView))

    @Test
    fun runningRegionShowsUntilWhenAndTheNextThreeDates() {
        // Open from hour 0 to 24, so the region runs whatever time the test is run at.
        region.apply { opensAtHour = 0; closesAtHour = 24 }
        val screen = startAt(48.8076, 13.5468)

        assertTrue(screen.until { screen.sheet.state == BottomSheetBehavior.STATE_COLLAPSED })
        // The comma between latitude and longitude is URL-encoded as %2C in the recorded request.
        assertTrue(host.backend.requests.contains("GET /passenger/v0/regions?covering=48.8076%2C13.5468"))
        val texts = AppHost.texts(screen.view<View>(R.id.welvaNixView))
        assertEquals("Freyung Rufbus is running", texts[0])
        assertTrue(texts[1], texts[1].startsWith("Until "))
        assertEquals("Next service dates", texts[2])
        // Exactly three upcoming dates are listed as children of the card.
        assertEquals(3, screen.view<ViewGroup>(R.id.nextDatesCard).childCount)
        assertTrue(screen.view<View>(R.id.mainScreen_operationalMapLayout).isShown)
    }

    @Test
    fun regionWithoutServiceTodayShowsTheNextPeriod() {
        val berlin = TimeZone.getTimeZone("Europe/Berlin")
        // Adds today's weekday in Berlin time to the closed days, so the region has no service
        // today.
        region.closedOn += Calendar.getInstance(berlin).get(Calendar.DAY_OF_WEEK)
        val screen = startAt(48.8076, 13.5468)

        assertTrue(screen.until { screen.sheet.state == BottomSheetBehavior.STATE_COLLAPSED })
        val texts = AppHost.texts(screen.view<View>(R.id.welvaNixView))
        // The expected next period is tomorrow at 06:00, Berlin time. Only its weekday name,
        // formatted in the default locale, is compared with the text.
        val tomorrowAtSix = Calendar.getInstance(berlin).apply {
            add(Calendar.DAY_OF_YEAR, 1); set(Calendar.HOUR_OF_DAY, 6); set(Calendar.MINUTE, 0)
        }.time
        assertEquals("Freyung Rufbus is not running now", texts[0])
        val weekday = SimpleDateFormat("EEEE", Locale.getDefault()).format(tomorrowAtSix)
        assertTrue(texts[1], texts[1].startsWith("Next: $weekday ("))
    }

    @Test
    fun positionOutsideEveryRegionLeavesTheSheetHidden() {
        // This fix lies outside the single region.
        val screen = startAt(48.5737, 13.4504)

        assertTrue(screen.until { host.backend.requests.contains("GET /passenger/v0/regions?covering=48.5737%2C13.4504") })
        // The wait ends when the request is recorded, so extra frames let the response be handled
        // before the sheet's state is read.
        screen.settle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, screen.sheet.state)
        // With no sheet shown, the destination field stays visible.
        assertTrue(screen.destination.isShown)
    }
}
