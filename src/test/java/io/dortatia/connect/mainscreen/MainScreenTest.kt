/*
 * Drives the main screen under Robolectric through an AppHost that each test starts and stops,
 * then checks the router's reported state and which layouts are shown as the user clicks, types,
 * picks suggestions and presses back. A test opens the screen either as a guest or for a returning
 * user who is signed in first, and can pass a launch bundle whose "event" entry picks the first
 * state. Work that finishes later, such as backend answers, drawer animations and filled
 * suggestion lists, is awaited with screen.until. State changes from plain clicks and back presses
 * are asserted right away. Backend traffic is checked by prefix against the request lines the
 * host's backend records.
 */
package io.dortatia.connect.mainscreen

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen.Companion.fix
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen from the program's start, its planner, place search and states. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * JUnit builds a new test-class instance for each test method, so each test gets its own host.
     */
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    /**
     * Runs after every test, including failed ones, so the next test's host.start begins from a
     * stopped host.
     */
    @After fun tearDown() = host.stop()

    /**
     * isShown is true only when the view and all its ancestors are visible, so a view inside a
     * hidden layout counts as not shown.
     */
    private fun MainScreen.shown(id: Int) = view<View>(id).isShown

    @Test
    fun signedInUserGetsTheStartScreen() {
        // The user must be signed in before the screen opens, because opening reads the session at
        // start.
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val screen = MainScreen.open(host)

        assertEquals(MainScreenState.START, screen.router.currentState)
        assertTrue(screen.destination.isShown)
        assertEquals("Where to?", screen.destination.hint)
        assertFalse(screen.origin.isShown)
        assertTrue(screen.shown(R.id.myLocationBtn) && screen.shown(R.id.mainScreen_toolbar))
        // The layout's resource entry name is the assertion message, so a failure names the layout
        // that was wrongly shown.
        listOf(R.id.mainScreen_autocompleteCardLayout, R.id.mainScreen_tripResultsLayout, R.id.mainScreen_rideLayout,
            R.id.mainScreen_optionsLayout, R.id.mainScreen_ticketsLayout, R.id.mainScreen_routesLayout, R.id.mainScreen_tutorialLayout)
            .forEach { assertFalse(screen.activity.resources.getResourceEntryName(it), screen.shown(it)) }
    }

    @Test
    fun rejectedBookingNotificationOpensUpcomingRidesAndBackReturnsToStart() {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        // The "event" extra with value booking:reject makes the screen open in UPCOMING_RIDES
        // instead of START.
        val screen = MainScreen.open(host, Bundle().apply { putString("event", "booking:reject") })

        assertEquals(MainScreenState.UPCOMING_RIDES, screen.router.currentState)
        assertTrue(screen.shown(R.id.mainScreen_routesLayout))
        assertTrue("Booked rides" in AppHost.texts(screen.activity))

        // Back from a state reached through the launch event leads to START, not out of the
        // activity.
        screen.back()
        assertEquals(MainScreenState.START, screen.router.currentState)
        assertFalse(screen.shown(R.id.mainScreen_routesLayout))
        assertTrue(screen.destination.isShown)
    }

    @Test
    fun menuButtonOpensAndClosesSideMenuAndBackClosesIt() {
        val screen = MainScreen.asGuest(host)
        val drawer = screen.view<DrawerLayout>(R.id.mainScreen_drawerLayout)
        // The menu button has no id here, so it is found by its "Menu" content description inside
        // the toolbar; single() fails if no view or more than one view matches.
        val menuButton = arrayListOf<View>().also {
            screen.view<View>(R.id.mainScreen_toolbar).findViewsWithText(it, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single()

        menuButton.performClick()
        // The drawer slides open over several frames, so the test waits for it instead of
        // asserting right after the click.
        assertTrue(screen.until { drawer.isDrawerOpen(Gravity.START) })
        assertEquals(MainScreenState.SIDE_MENU, screen.router.currentState)
        // A second click on the same button closes the drawer and returns the router to START.
        menuButton.performClick()
        assertTrue(screen.until { !drawer.isDrawerVisible(Gravity.START) && screen.router.currentState == MainScreenState.START })

        menuButton.performClick()
        assertTrue(screen.until { drawer.isDrawerOpen(Gravity.START) })
        // Back with the drawer open only closes the drawer; the check on isFinishing shows the
        // activity stays open.
        screen.back()
        assertTrue(screen.until { !drawer.isDrawerVisible(Gravity.START) && screen.router.currentState == MainScreenState.START })
        assertFalse(screen.activity.isFinishing)
    }

    @Test
    fun typingPartOfANameListsMatchingPlacesAndPickedPlacesFillBothFields() {
        val screen = MainScreen.asGuest(host)

        // The click opens the autocomplete card at once; its rows load afterwards. Without
        // location permission the list holds only the two fixed rows shown below, each read as
        // "name / detail".
        screen.destination.performClick()
        assertTrue(screen.shown(R.id.mainScreen_autocompleteCardLayout))
        assertTrue(screen.until { screen.rows() == listOf("Current location / We need your permission to use your location", "Set location on map") })

        screen.type(screen.destination, "bahnhof")
        assertTrue(screen.until { "Freyung Bahnhof / Bahnhofstraße 20, 94078 Freyung" in screen.rows() })
        // Every row, the fixed ones included, must contain the query, ignoring case, so the fixed
        // rows are gone once text is typed.
        assertTrue(screen.rows().all { it.contains("bahnhof", ignoreCase = true) })
        // The prefix ends in "&", so the query value must be exactly "bahnhof" while more
        // parameters may follow.
        assertTrue(host.backend.requests.any { it.startsWith("GET /connect/v0/autocomplete/suggestions?query=bahnhof&") })

        screen.pick("Freyung Bahnhof")
        assertTrue(screen.until { screen.destination.text.toString() == "Freyung Bahnhof" })
        // Picking a suggestion fetches that place's details by its id before the name fills the
        // field.
        assertTrue(host.backend.requests.any { it.startsWith("GET /connect/v0/autocomplete/details/stub/frg-bahnhof?") })
        // The origin is asked for next; the place just picked is offered from the history.
        assertTrue(screen.origin.isShown && screen.origin.isFocused)
        assertTrue(screen.until { "Freyung Bahnhof / Bahnhofstraße 20, 94078 Freyung" in screen.rows() })

        screen.type(screen.origin, "Rathaus")
        screen.pick("Rathaus Freyung")
        assertTrue(screen.until { screen.origin.text.toString() == "Rathaus Freyung" })
        assertEquals("Freyung Bahnhof", screen.destination.text.toString())
        // Both places set: the route search starts (RouteSearchTest follows its answer).
        assertTrue(screen.until { host.backend.requests.any { it.startsWith("GET /connect/v0/routes?from=48.80705%2C13.5461&to=48.8052%2C13.5539&") } })
    }

    @Test
    fun textWithoutMatchShowsAnEmptyList() {
        val screen = MainScreen.asGuest(host)
        screen.destination.performClick()
        // Waiting for the first rows makes the later empty count come from the "Zugspitze" answer,
        // not from the list before it loads.
        assertTrue(screen.until { screen.rows().isNotEmpty() })
        screen.type(screen.destination, "Zugspitze")

        // An item count of 0 means the adapter holds no rows at all, not just none laid out.
        assertTrue(screen.until { screen.suggestions.adapter!!.itemCount == 0 })
        assertTrue(host.backend.requests.any { it.startsWith("GET /connect/v0/autocomplete/suggestions?query=Zugspitze&") })
    }

    @Test
    fun backReturnsFromPlaceSearchToResultsThenToStartThenLeaves() {
        // Location permission is granted before the screen opens, so the screen starts with
        // permission in place.
        val device = MainScreen.grantLocation(host)
        val screen = MainScreen.asGuest(host)
        val drawer = screen.view<DrawerLayout>(R.id.mainScreen_drawerLayout)
        // The fix is delivered after opening; the backend names this position "Stadtplatz", which
        // then fills the origin.
        device.fix(48.8076, 13.5468)
        assertTrue(screen.until { screen.origin.text.toString() == "Stadtplatz" })
        screen.destination.performClick()
        screen.type(screen.destination, "Kurpark")
        screen.pick("Kurpark Freyung")
        // With the origin already filled, picking a destination goes straight to RESULTS.
        assertTrue(screen.until { screen.router.currentState == MainScreenState.RESULTS })
        val results = screen.view<androidx.recyclerview.widget.RecyclerView>(R.id.resultsRecyclerViewPager)
        assertTrue(screen.until { results.isShown && results.adapter!!.itemCount > 0 })

        // Tapping the origin from the results reopens the place search.
        screen.origin.performClick()
        assertEquals(MainScreenState.AUTOCOMPLETE, screen.router.currentState)
        assertTrue(screen.shown(R.id.mainScreen_autocompleteCardLayout))
        // The side menu cannot be swiped open away from the start screen.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))

        // Back from the place search returns to RESULTS and keeps the chosen destination.
        screen.back()
        assertEquals(MainScreenState.RESULTS, screen.router.currentState)
        assertFalse(screen.shown(R.id.mainScreen_autocompleteCardLayout))
        assertTrue(screen.shown(R.id.mainScreen_tripResultsLayout))
        assertEquals("Kurpark Freyung", screen.destination.text.toString())

        // Back from RESULTS returns to START, clears the destination, keeps the origin and unlocks
        // the side menu again.
        screen.back()
        assertEquals(MainScreenState.START, screen.router.currentState)
        assertFalse(screen.shown(R.id.mainScreen_tripResultsLayout))
        assertTrue(screen.until { screen.origin.text.toString() == "Stadtplatz" && screen.destination.text.isEmpty() })
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START))

        // Back at START leaves the screen, so the activity finishes.
        screen.back()
        assertTrue(screen.activity.isFinishing)
    }
}
