/*
 * Drives route searches in the app that AppHost runs under Robolectric and checks what the results
 * pager, the comparison bar, the bubbles and the cards show, along with the requests that reach
 * the host's backend. Each test wraps a MainScreen in a Results helper and calls search to reach
 * the RESULTS state. Results arrive after the search, so every check is wrapped in screen.until.
 * Route requests are read back from host.backend.requests as method-and-path strings, which lets
 * tests count searches and read their query parameters. Results hides the view lookups and waits
 * so that tests deal in cards, modes and bubbles.
 */
package io.dortatia.connect.routes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.utils.ui.SnappingNestedScrollView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

/** Route search and results from the program's start. */
@RunWith(RobolectricTestRunner::class)
class RouteSearchTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own host, which setUp
     * starts and tearDown stops.
     */
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /** A guest's results from Rathaus to Kurpark: a ride and a walk. */
    private fun rathausToKurpark() = Results(MainScreen.asGuest(host)).apply {
        search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        // This pair is expected to give exactly two cards, the ride and the walk; later tests wait
        // for two again after a new search.
        assertTrue(screen.until { count() == 2 })
    }

    /**
     * Requests are recorded as method, space, path and query, so this prefix keeps only route
     * searches, and the list size counts how many searches ran.
     */
    private fun routeRequests() = host.backend.requests.filter { it.startsWith("GET /connect/v0/routes?") }

    @Test
    fun twoPlacesGiveCardsWhoseTimesAndPricesFollowFromThePlaces() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")

        // 401 m apart: the ride costs the base fare and one started kilometre, the walk takes 7 minutes.
        assertTrue(results.screen.until { results.count() == 2 && "Log in to book" in results.texts(0) })
        // The wait above also covers the guest label, so the ride card is read only once its text
        // is there.
        val ride = results.texts(0)
        assertTrue(ride.toString(), "Freyung Rufbus" in ride && "€2.50" in ride && "Log in to book" in ride)
        // The walk is the second card and must be scrolled into view first, because texts returns
        // an empty list for a card that is not laid out.
        results.swipeTo(1)
        assertTrue(results.screen.until { "Walk" in results.texts(1) })
        assertTrue(results.texts(1).toString(), "7" in results.texts(1))
        // single fails unless exactly one route request was made, so this also proves the first
        // search was departure-based, had no fixed time and was not repeated.
        assertTrue(routeRequests().single().let { "by=departure" in it && "at=" !in it })
    }

    @Test
    fun swipingSelectsTheResultAndItsModeAndTheComparisonBarJumpsBack() {
        val results = rathausToKurpark()
        // Both entries must be visible before swiping, because selectedMode counts only the
        // comparison bar entries that are shown.
        assertTrue(results.screen.until { results.modes().size == 2 })

        results.swipeTo(1)
        // The page change and the selected comparison entry are awaited separately, since the
        // entry follows the page.
        assertTrue(results.screen.until { results.screen.router.currentResultsPage == 1 })
        assertTrue(results.screen.until { results.selectedMode() == 1 })

        // Tapping the first comparison entry must bring the pager back to page 0 and select that
        // entry.
        results.modeBar.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(results.screen.until { results.screen.router.currentResultsPage == 0 && results.selectedMode() == 0 })
    }

    @Test
    fun arriveByALaterTimeFromTheTimeBubbleSearchesForThatTime() {
        // The flag is set before the results appear, so the time bubble exists when bubble looks
        // for it.
        FirebaseRemoteConfig.SERVER_VALUES["isSearchByTimeEnabled"] = "true"
        val results = rathausToKurpark()

        // bubble first pulls up the first card, which brings the bubbles into view.
        results.bubble(R.drawable.icon_time_picker).performClick()
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.TIME_PICKER })
        val tabs = results.screen.view<TabLayout>(R.id.date_tabs)
        tabs.getTabAt(1)!!.select()
        // Taken just before the shortcut is chosen, so the time check below measures from a moment
        // no later than any clock reading the app makes for it.
        val before = System.currentTimeMillis()
        results.screen.view<View>(R.id.third_shortcut).performClick()
        results.screen.view<View>(R.id.searchButton).performClick()

        // Two route requests are expected: the first search and the new one for the chosen time.
        assertTrue(results.screen.until { routeRequests().size == 2 && results.count() == 2 })
        val request = routeRequests().last()
        assertTrue(request, "by=arrival" in request)
        // The third arrive shortcut is 90 minutes from now.
        val at = OffsetDateTime.parse(Uri.parse("http://x" + request.substringAfter(' ')).getQueryParameter("at"),
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]")).toInstant().toEpochMilli()
        // The at parameter of the last request is parsed, with an offset that may or may not have
        // a colon, for example +01:00 or +0100. The window of 89 to 91 minutes (5,340,000 to
        // 5,460,000 ms) around 90 minutes allows for test run time and for the timestamp having
        // only whole seconds.
        assertTrue(at - before in 89 * 60_000L..91 * 60_000L)
        // After searching, the router is back on the results and not left on the time picker.
        assertEquals(MainScreenState.RESULTS, results.screen.router.currentState)
    }

    @Test
    fun savingAnOptionSearchesAgainWithIt() {
        val results = rathausToKurpark()

        results.bubble(R.drawable.icon_options).performClick()
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.OPTIONS })
        val list = results.screen.view<RecyclerView>(R.id.fcc_list)
        // Both options must be bound before the children are searched; single throws if no row, or
        // more than one row, is titled Rollstuhl.
        assertTrue(results.screen.until { list.childCount == 2 })
        val wheelchair = (0 until list.childCount).map(list::getChildAt)
            .single { it.findViewById<TextView>(R.id.io_option_title).text == "Rollstuhl" }
        // Clicking the row toggles the switch inside that same row, which is then read back.
        wheelchair.performClick()
        assertTrue(wheelchair.findViewById<CompoundButton>(R.id.io_option_toggle).isChecked)
        results.screen.view<View>(R.id.saveOptionsButton).performClick()

        assertTrue(results.screen.until { routeRequests().size == 2 && results.count() == 2 })
        // The option is sent as nested bracket keys, percent-encoded, with the value 1.
        assertTrue(routeRequests().last().contains("options%5Brideshare%5Bbookable_accessibility_options%5Bwheelchair%5D%5D%5D=1"))
        // Once the new results arrive, the first card shows its accessibility row.
        assertTrue(results.screen.until { results.card(0)?.findViewById<View>(R.id.accessibilityOptionsRecyclerView)?.isShown == true })
    }

    @Test
    fun originOutsideTheRegionGivesTheErrorCardWhoseButtonAsksForAnotherOrigin() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Kurpark", "Kurpark Freyung", "Grafenau", "Grafenau Bahnhof")
        // The wait is for any text on the first card, which is then checked to be the service-area
        // error.
        assertTrue(results.screen.until { results.texts(0).isNotEmpty() })
        assertTrue(results.texts(0).toString(), "Outside the service area" in results.texts(0))

        // The card's button goes back to the place input, in the AUTOCOMPLETE state with focus in
        // the origin field.
        results.card(0)!!.findViewById<View>(R.id.routeErrorButton).performClick()
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.AUTOCOMPLETE })
        assertTrue(results.screen.origin.isFocused)
    }

    @Test
    fun placesTooCloseTogetherShowTheBackendsErrorInsteadOfCards() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Stadtplatz", "Stadtplatz", "Rathaus", "Rathaus Freyung")

        // The error view is looked up once, and isShown is read again on each wait.
        val error = results.screen.view<View>(R.id.results_error)
        assertTrue(results.screen.until { error.isShown })
        assertTrue("Too close" in AppHost.texts(error))
        // The pager is hidden, so no cards appear beside the error.
        assertFalse(results.pager.isShown)
    }

    @Test
    fun passengerButtonLoadsTheRegionsTariffsForTheTicketsScreen() {
        // The user is signed in before the main screen opens, so cards show the booking price
        // rather than the guest label.
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val results = Results(MainScreen.open(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        assertTrue(results.screen.until { results.card(0)?.findViewById<View>(R.id.passengerButton)?.isShown == true })
        assertTrue(results.texts(0).toString(), "Book and pay €2.50" in results.texts(0))

        results.card(0)!!.findViewById<View>(R.id.passengerButton).performClick()
        assertTrue(results.screen.until { results.screen.router.currentState == MainScreenState.TICKET_INFO })
        // Opening the ticket info fetches the region's data; any request under that region path
        // counts.
        assertTrue(results.screen.until { host.backend.requests.any { it.startsWith("GET /passenger/v0/regions/freyung") } })
        assertTrue(results.screen.until { results.screen.view<View>(R.id.mainScreen_ticketsLayout).isShown })
    }

    @Test
    fun operatorPhoneRowDialsOrSaysThatNoAppCanCall() {
        val results = rathausToKurpark()
        // phoneRow stays null until the phone list is shown and has a row.
        assertTrue(results.screen.until { results.phoneRow() != null })

        results.phoneRow()!!.performClick()
        // No app on the device handles the tel: URI, so the tap opens a dialog instead, which is
        // closed here. No started activity confirms that nothing was launched.
        results.screen.closeDialog()
        assertEquals(null, shadowOf(results.screen.activity).nextStartedActivity)

        // Registering a resolver for this exact view intent makes the package manager report a
        // dialer, so the same tap now starts it.
        val dial = Intent(Intent.ACTION_VIEW, Uri.parse("tel:+49 8551 5800"))
        shadowOf(host.application.packageManager).addResolveInfoForIntent(dial, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.dialer"; name = "Dialer" }
        })
        results.phoneRow()!!.performClick()
        // nextStartedActivity takes the recorded launch, whose data must be the operator's tel:
        // URI unchanged.
        assertEquals("tel:+49 8551 5800", shadowOf(results.screen.activity).nextStartedActivity?.data?.toString())
    }

    @Test
    fun busResultsDeepLinkButtonOpensTheTicketAppsStorePage() {
        val results = Results(MainScreen.asGuest(host))
        results.search("Gymnasium", "Gymnasium Freyung", "Bahnhof", "Freyung Bahnhof")
        // This pair gives three results, and the second one is the bus.
        assertTrue(results.screen.until { results.count() == 3 })
        results.swipeTo(1)
        // card(1) stays null until the pager has laid out page 1, so both conditions are awaited.
        assertTrue(results.screen.until { results.screen.router.currentResultsPage == 1 && results.card(1) != null })

        // Pulling the bus card up is what shows the results_done button.
        results.card(1)!!.findViewById<SnappingNestedScrollView>(R.id.routeSnappingNestedScrollView).snapToAnchor()
        val button = results.screen.view<TextView>(R.id.results_done)
        assertTrue(results.screen.until { button.isShown })
        // The button is identified by its content description.
        assertEquals("Open Tickets", button.contentDescription)
        button.performClick()
        // The ticket app is not installed: its store page opens.
        assertEquals("http://play.google.com/store/apps/details?id=io.dortatia.tickets", shadowOf(results.screen.activity).nextStartedActivity?.data?.toString())
    }
}

/** The results pager of [screen] with its comparison bar and bubbles. */
class Results(val screen: MainScreen) {
    /**
     * These getters look the view up again on each access, so a recreated view is still found.
     */
    val pager: RecyclerView get() = screen.view(R.id.resultsRecyclerViewPager)
    val modeBar: RecyclerView get() = screen.view(R.id.mode_comparison_recyclerview)
    private val bubbles: RecyclerView get() = screen.view(R.id.bubblesRecyclerView)

    /** Picks the destination, then the origin, as a user does; the search starts with the second. */
    fun search(destinationText: String, destination: String, originText: String, origin: String) {
        // Tapping the destination field opens the place input, and typing fills the suggestions
        // that pick selects by name.
        screen.destination.performClick()
        screen.type(screen.destination, destinationText)
        screen.pick(destination)
        screen.type(screen.origin, originText)
        screen.pick(origin)
        // check throws IllegalStateException if the RESULTS state is never reached, so the failure
        // shows at the search rather than at a later assertion.
        check(screen.until { screen.router.currentState == MainScreenState.RESULTS })
    }

    /**
     * Zero while the pager has no adapter yet.
     */
    fun count() = pager.adapter?.itemCount ?: 0

    /** Swipes to the card at [position] once the results have settled on their first page. */
    fun swipeTo(position: Int) {
        // A value of -1 means no results page is set yet, and check throws if that stays so.
        check(screen.until { screen.router.currentResultsPage != -1 })
        // A smooth scroll only starts the motion, so callers wait for currentResultsPage to reach
        // the target.
        pager.smoothScrollToPosition(position)
    }

    /**
     * Null when no view holder is bound at that position, for example a page the pager has not
     * laid out.
     */
    fun card(position: Int): View? = pager.findViewHolderForAdapterPosition(position)?.itemView

    /** The texts of the card at [position] as a user sees them, or none while it is not laid out. */
    fun texts(position: Int): List<String> = card(position)?.let { AppHost.texts(it) } ?: emptyList()

    /**
     * Only visible children count, so these indices are among the shown entries and can differ
     * from adapter positions.
     */
    fun modes(): List<View> = (0 until modeBar.childCount).map(modeBar::getChildAt).filter { it.isShown }

    /** The position of the comparison bar entry shown as selected, or -1. */
    fun selectedMode(): Int = modes().indexOfFirst { it.isSelected }

    /** The bubble showing the icon [iconRes], once the first card is pulled up (which brings the bubbles down). */
    fun bubble(iconRes: Int): View {
        // The first card must already be laid out, or the !! throws.
        card(0)!!.findViewById<SnappingNestedScrollView>(R.id.routeSnappingNestedScrollView).snapToAnchor()
        // The bubbles are ready when their layout is shown and its translation is back to 0.
        check(screen.until { screen.view<View>(R.id.mainScreen_bubblesLayout).let { it.isShown && it.translationY == 0f } })
        // Robolectric's shadow of the icon drawable records the resource it was made from; first
        // throws NoSuchElementException if no bubble has that icon.
        return (0 until bubbles.childCount).map(bubbles::getChildAt)
            .first { shadowOf(it.findViewById<android.widget.ImageView>(R.id.bubbleIcon).drawable).createdFromResId == iconRes }
    }

    /**
     * Null when the card is not laid out, the list is hidden or the list has no rows; otherwise
     * the first row.
     */
    fun phoneRow(): View? = card(0)?.findViewById<RecyclerView>(R.id.phoneNumberRecyclerView)?.takeIf { it.isShown }
        ?.let { if (it.childCount > 0) it.getChildAt(0) else null }
}
