/*
 * Tests the tickets screen opened from a result card's passenger button. openTickets searches a
 * route and waits for the list of tariffs. Helpers find rows by title, scrolling each into view,
 * and read their counts, plus buttons and check icons. confirm taps the confirm button and returns
 * the new routes request, whose query carries the chosen tariff counts.
 */
package io.dortatia.connect.cards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.routes.Results
import io.dortatia.connect.testing.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The tickets screen from a result card's passenger button: the region's tariffs as
 * check rows (pass holders, one at a time) and counter rows; confirming searches again with them.
 */
@RunWith(RobolectricTestRunner::class)
class TicketsTest {
    private val host = AppHost()
    /**
     * Set by openTickets; the list getter throws until then.
     */
    private lateinit var results: Results
    private val list get() = results.screen.view<RecyclerView>(R.id.tickets_list)

    @Before fun setUp() {
        host.start()
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
    }

    @After fun tearDown() = host.stop()

    /** Results from Rathaus to Kurpark, then the tickets screen from the ride's passenger button. */
    private fun openTickets() {
        results = Results(MainScreen.open(host))
        results.search("Kurpark", "Kurpark Freyung", "Rathaus", "Rathaus Freyung")
        check(results.screen.until { results.card(0)?.findViewById<View>(R.id.passengerButton)?.isShown == true })
        results.card(0)!!.findViewById<View>(R.id.passengerButton).performClick()
        // Five items: the "Tickets" header and four tariff rows.
        check(results.screen.until { list.isShown && list.adapter?.itemCount == 5 })
    }

    /** The row at [position], scrolled into view as a user does (the screen shows about four rows). */
    private fun row(position: Int): View {
        // Only laid-out rows have a view holder, and the screen fits about four, so the row is
        // scrolled to first.
        list.scrollToPosition(position)
        check(results.screen.until { list.findViewHolderForAdapterPosition(position) != null })
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The header row has no ticketTitle and uses ticketHeaderTitle instead.
     */
    private fun title(row: View) = (row.findViewById<TextView>(R.id.ticketTitle) ?: row.findViewById(R.id.ticketHeaderTitle)).text.toString()

    /**
     * Scrolls to every row in turn, so later rows are laid out before their titles are read.
     */
    private fun titles() = (0 until list.adapter!!.itemCount).map { title(row(it)) }

    /**
     * For an unknown title, indexOf gives -1.
     */
    private fun row(title: String) = row(titles().indexOf(title))

    private fun count(title: String) = row(title).findViewById<TextView>(R.id.ticketCount).text.toString()

    private fun plus(title: String) = row(title).findViewById<View>(R.id.ticketPlusButton)

    /**
     * A pass row counts as chosen when its check icon is visible.
     */
    private fun checked(title: String) = row(title).findViewById<View>(R.id.ticketCheckIcon).visibility == View.VISIBLE

    private fun confirm(): String {
        val before = routeRequests().size
        results.screen.view<View>(R.id.confirm_button).performClick()
        // Waits for exactly one more routes request and for the router to be back in RESULTS, then
        // returns that newest request.
        assertTrue(results.screen.until { routeRequests().size == before + 1 && results.screen.router.currentState == MainScreenState.RESULTS })
        return routeRequests().last()
    }

    private fun routeRequests() = host.backend.requests.filter { it.startsWith("GET /connect/v0/routes?") }

    /**
     * The encoded brackets spell options[rideshare[tariffs[id]]]=count; for example, ("child", 1)
     * ends in %5Bchild%5D%5D%5D=1.
     */
    private fun tariff(id: String, count: Int) = "options%5Brideshare%5Btariffs%5B$id%5D%5D%5D=$count"

    @Test
    fun addingAChildAndConfirmingSearchesAgainWithTheCounts() {
        openTickets()
        assertEquals(listOf("Tickets", "Deutschlandticket", "Schwerbehindertenausweis", "Erwachsene", "Kinder"), titles())
        assertEquals("1", count("Erwachsene"))
        assertEquals("0", count("Kinder"))

        plus("Kinder").performClick()
        assertTrue(results.screen.until { count("Kinder") == "1" })
        val request = confirm()

        // Confirming keeps the default adult and adds the child.
        assertTrue(request, tariff("adult", 1) in request && tariff("child", 1) in request)
        // A child pays half of the adult's €2.50.
        assertTrue(results.screen.until { "Book and pay €3.75" in results.texts(0) })
    }

    @Test
    fun passHoldersAreChosenOneAtATimeAndCountTowardsTheRegionsMaximum() {
        // A maximum of three passengers per booking.
        host.backend.regions.single().maximumPassengersPerBooking = 3
        openTickets()

        // Tapping a pass row chooses that pass, which counts as one passenger.
        row("Deutschlandticket").performClick()
        plus("Erwachsene").performClick()
        assertTrue(results.screen.until { count("Erwachsene") == "2" })
        // One pass holder and two adults: the maximum of three is reached.
        assertTrue(checked("Deutschlandticket"))
        // With the maximum reached, neither counter can be raised.
        assertFalse(plus("Erwachsene").isEnabled || plus("Kinder").isEnabled)

        row("Schwerbehindertenausweis").performClick()
        // Choosing the second pass unchecks the first, since only one pass can be chosen at a
        // time.
        assertTrue(results.screen.until { checked("Schwerbehindertenausweis") && !checked("Deutschlandticket") })
        val request = confirm()
        // The request carries the chosen pass and two adults, and the unchecked pass's id does not
        // appear at all.
        assertTrue(request, tariff("disability_pass", 1) in request && tariff("adult", 2) in request && "deutschlandticket" !in request)
    }
}
