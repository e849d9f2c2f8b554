/*
 * Checks a signed-in user's payment methods, working against the backend and the Gateway. Before
 * each test the side-menu payment flag is set in remote config values, then the host starts, the
 * user signs in and the backend account gets two cards, Visa active. paymentList reaches
 * PaymentListScreenActivity through the side menu. Rows are read as joined texts, and checkmarks
 * and icons through Robolectric drawable shadows. Card and PayPal additions succeed only while the
 * static Gateway.approving is true. It starts false and is reset after every test. The local until
 * steps the main looper in 16 ms frames, so lists lay out between checks.
 */
package io.dortatia.connect.payments

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.braintreepayments.cardform.utils.CardType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalActivity
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenActivity
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentListScreenActivity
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
import org.robolectric.fakes.RoboMenuItem
import stubs.backend.Account
import stubs.gateway.Gateway
import java.time.Duration

/** A signed-in user's payment methods, against the backend and gateway stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PaymentsTest {
    private val host = AppHost()
    /**
     * Set in setUp; tests compare it after UI actions, so it must be the backend's own object for
     * its changes to show.
     */
    private lateinit var account: Account

    @Before fun setUp() {
        // Written before host.start so the value is already present when the app starts.
        FirebaseRemoteConfig.SERVER_VALUES["isSideMenuPaymentMethodsEnabled"] = "true"
        host.start()
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        // The account exists once sign-in has run; apply changes the backend's account object
        // directly, so the list loads these two cards.
        account = host.backend.account("anna@example.com")!!.apply {
            paymentMethods += card("visa-1", "Visa", "1111")
            paymentMethods += card("mc-1", "MasterCard", "4444")
            // Makes Visa the active method, so its row starts checked and MasterCard's does not.
            activePaymentMethodId = "visa-1"
        }
    }

    @After fun tearDown() {
        host.stop()
        // approving is static and outlives the test, so resetting it keeps later tests at the
        // declining default.
        Gateway.approving = false
    }

    private fun card(id: String, type: String, lastFour: String) = mapOf(
        "id" to id, "type" to "credit_card", "processor" to "braintree",
        "properties" to mapOf("card_type" to type, "last_four" to lastFour, "expiry_date" to "12/2030", "is_expired" to false)
    )

    /** Opens payment methods from the side menu's item. */
    private fun paymentList(): PaymentListScreenActivity {
        val screen = MainScreen.open(host)
        arrayListOf<View>().also {
            screen.view<View>(R.id.mainScreen_toolbar).findViewsWithText(it, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single().performClick()
        assertTrue(screen.until { screen.view<DrawerLayout>(R.id.mainScreen_drawerLayout).isDrawerOpen(Gravity.START) })
        // The side-menu item with id clearUserSessionItem must be shown, and tapping it opens the
        // payment list.
        screen.view<View>(R.id.clearUserSessionItem).apply { assertTrue(isShown) }.performClick()
        // Returns only once rows are laid out and no dialog is open, so tests start on a loaded,
        // idle list.
        return (host.next(screen.activity) as PaymentListScreenActivity).also { list ->
            assertTrue(until { rows(list).isNotEmpty() && host.latestDialog() == null })
        }
    }

    /** Runs the main looper, its clock moving on frame by frame as a device's does (lists lay out on frames), until [condition] holds. */
    private fun until(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
        // The timeout is wall-clock; each round advances the looper clock one 16 ms frame, checks,
        // then sleeps 10 ms of real time for work on other threads.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        // One final check after the deadline, so a condition that became true during the last
        // sleep still counts.
        return condition()
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerViewWallet2)

    /** Each row as the user reads it: name, and extra information where shown. */
    private fun rows(activity: Activity): List<String> {
        val list = list(activity)
        // Only laid-out children are read, so rows scrolled out of view are not listed.
        return (0 until list.childCount).map { AppHost.texts(list.getChildAt(it)).joinToString(" / ") }
    }

    private fun row(activity: Activity, name: String): View {
        // check throws with the rows seen, so a failure shows what the list held.
        check(until { rows(activity).any { it.startsWith(name) } }) { "no row $name in ${rows(activity)}" }
        // rows keeps child order, so the index of the matching text is also the child index.
        return list(activity).getChildAt(rows(activity).indexOfFirst { it.startsWith(name) })
    }

    private fun checked(row: View) =
        shadowOf(row.findViewById<ImageView>(R.id.checkBoxImageView).drawable).createdFromResId == R.drawable.checkbox_payment_method_checked

    private fun waitForList(activity: Activity, condition: (List<String>) -> Boolean) =
        assertTrue("rows: ${rows(activity)}", until { condition(rows(activity)) && host.latestDialog() == null })

    private fun addCardForm(list: PaymentListScreenActivity): AddPaymentScreenActivity {
        row(list, "Add credit or debit card").performClick()
        return host.next(list) as AddPaymentScreenActivity
    }

    /** Waits for a dialog with a view whose text is [text] and taps that view. */
    private fun tapInDialog(text: String) {
        // A local function, so each poll searches the newest dialog again. findViewsWithText can
        // match views whose text only contains the given text, so the exact text is compared too.
        fun shown() = host.latestDialog()?.window?.decorView?.let { decor ->
            arrayListOf<View>().also { decor.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
                .firstOrNull { it.isShown && (it as TextView).text.toString() == text }
        }
        check(until { shown() != null }) { "no dialog with $text" }
        // The view is looked up again after the wait and clicked.
        shown()!!.performClick()
    }

    /**
     * == true turns "no dialog" (null) into false, so the wait goes on until the error dialog
     * appears.
     */
    private fun errorShown() = until { host.latestDialog()?.let { "Payment method not accepted" in AppHost.texts(it) } == true }

    private fun AddPaymentScreenActivity.fill(number: String, country: String = "Germany", postalCode: String = "94078") {
        findViewById<EditText>(R.id.cardNumberEditText).setText(number)
        findViewById<EditText>(R.id.expiryDateEditText).setText("1230")
        findViewById<EditText>(R.id.securityCodeEditText).setText("123")
        // Tapping the placeholder opens the country picker dialog, read back as the latest dialog.
        findViewById<View>(R.id.dialog_placeholder).performClick()
        val picker = host.latestDialog() as AlertDialog
        val names = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        // The country is chosen by its index in the picker's adapter; the position comes from the
        // item names.
        picker.listView.performItemClick(null, names.indexOf(country), 0)
        // The result is not checked, so fill goes on even if the country never shows.
        until { findViewById<TextView>(R.id.selected_country).text == country }
        // The postal code is typed even when its field is hidden.
        findViewById<EditText>(R.id.postalCodeEditText).setText(postalCode)
    }

    @Test
    fun walletIsListedWithCardIconsAndAddRows() {
        val list = paymentList()
        // Both cards come first, each with its masked number and expiry, followed by the two add
        // rows.
        assertEquals(listOf("Visa / ••••1111 • 12/2030", "MasterCard / ••••4444 • 12/2030", "Add PayPal", "Add credit or debit card"), rows(list))
        val icon = row(list, "MasterCard").findViewById<ImageView>(R.id.logo).drawable
        assertEquals(CardType.MASTERCARD.frontResource, shadowOf(icon).createdFromResId)
        // Only the active method (Visa) is checked.
        assertEquals(listOf(true, false), listOf("Visa", "MasterCard").map { checked(row(list, it)) })
    }

    @Test
    fun choosingAMethodMakesItActiveAtTheBackend() {
        val list = paymentList()
        row(list, "MasterCard").performClick()
        // Waits on the backend's active id rather than the UI, then checks the marks moved.
        waitForList(list) { account.activePaymentMethodId == "mc-1" }
        assertEquals(listOf(false, true), listOf("Visa", "MasterCard").map { checked(row(list, it)) })
    }

    @Test
    fun editModeDeletesAMethodAfterConfirmation() {
        val list = paymentList()
        // Edit mode is entered through the options menu handler with a RoboMenuItem carrying the
        // edit id.
        list.onOptionsItemSelected(RoboMenuItem(R.id.edit))
        // A lambda finds the row afresh each time, because the list may rebind its views.
        val delete = { row(list, "MasterCard").findViewById<View>(R.id.delete_button) }
        assertTrue(until { delete().isShown })
        delete().performClick()
        tapInDialog("Delete")
        waitForList(list) { rows -> rows.none { it.startsWith("MasterCard") } }
        // Only visa-1 remains at the backend after the confirmed delete.
        assertEquals(listOf("visa-1"), account.paymentMethods.map { it["id"] })
    }

    @Test
    fun cardIsDeclinedByDefaultAndListedOnceTheGatewayApproves() {
        val list = paymentList()
        val form = addCardForm(list)
        // This number passes the form's card-number check, while the one ending in 2 fails it in
        // the tests below.
        form.fill("4111111111111111")
        form.findViewById<View>(R.id.submit).performClick()
        // Declined: an error dialog appears, the backend still holds two methods and the form
        // stays open.
        assertTrue(errorShown())
        assertEquals(2, account.paymentMethods.size)
        assertFalse(form.isFinishing)

        // The old error dialog is dismissed so it cannot satisfy later dialog checks.
        host.latestDialog()!!.dismiss()
        Gateway.approving = true
        form.findViewById<View>(R.id.submit).performClick()
        assertTrue(until { form.isFinishing })
        // Five rows: the new card, the two earlier cards and the two add rows.
        waitForList(list) { it.size == 5 }
        // The new card is listed third, after the two existing ones.
        assertEquals("Visa / ••••1111 • 12/2030", rows(list)[2])
        assertEquals(3, account.paymentMethods.size)
    }

    @Test
    fun wrongCardNumberShowsItsFieldErrorAndSendsNothing() {
        val form = addCardForm(paymentList())
        form.fill("4111111111111112")
        form.findViewById<View>(R.id.submit).performClick()
        assertTrue(form.findViewById<View>(R.id.cardNumberErrorTextView).isShown)
        // Waits a full second, since the condition never holds, so any request the click caused
        // would be recorded before the check.
        until(1_000) { false }
        assertFalse(host.backend.requests.any { it.startsWith("POST") && it.contains("/wallet/payment_methods") })
        assertFalse(form.isFinishing)
    }

    @Test
    fun invalidFieldShowsItsErrorOnLeavingAndTypingClearsIt() {
        val form = addCardForm(paymentList())
        val number = form.findViewById<EditText>(R.id.cardNumberEditText)
        val error = form.findViewById<View>(R.id.cardNumberErrorTextView)
        number.requestFocus()
        number.setText("4111111111111112")
        // The error stays hidden while the field has focus.
        assertFalse(error.isShown)

        form.findViewById<EditText>(R.id.expiryDateEditText).requestFocus()
        // Moving focus to the expiry field shows the number field's error.
        assertTrue(error.isShown)
        number.setText("4111111111111111")
        // Typing a valid number clears the error without leaving the field.
        assertFalse(error.isShown)
    }

    @Test
    fun postalCodeIsAskedOnlyForCountriesWithAddressCheckAndFooterOpensLegal() {
        val form = addCardForm(paymentList())
        // For Austria the postal code field stays hidden, so an empty code is passed.
        form.fill("4111111111111111", country = "Austria", postalCode = "")
        assertFalse(form.findViewById<View>(R.id.postalCodeEditText).isShown)
        form.fill("4111111111111111", country = "Germany")
        assertTrue(form.findViewById<View>(R.id.postalCodeEditText).isShown)

        // Tapping the footer text opens LegalActivity.
        form.findViewById<View>(R.id.text_description).performClick()
        assertTrue(host.next(form) is LegalActivity)
    }

    @Test
    fun payPalIsLinkedOnlyWhenTheGatewayApproves() {
        val list = paymentList()
        row(list, "Add PayPal").performClick()
        // Without approval, linking PayPal also ends in the error dialog and adds nothing.
        assertTrue(errorShown())
        assertEquals(2, account.paymentMethods.size)
        host.latestDialog()!!.dismiss()

        Gateway.approving = true
        row(list, "Add PayPal").performClick()
        // Waits until a PayPal row appears and the "Add PayPal" row is gone.
        waitForList(list) { it.any { row -> row.startsWith("PayPal") } && "Add PayPal" !in it }
        assertEquals("paypal", account.paymentMethods.last()["type"])
    }

    @Test
    fun paymentFailurePushOpensPayments() {
        // A launch whose event is booking:accept:payment_failed leads, following started
        // activities, to the payment list.
        val opened = host.follow(host.launch(Bundle().apply { putString("event", "booking:accept:payment_failed") }), timeoutMs = 5_000)
        assertTrue(opened is PaymentListScreenActivity)
    }
}
