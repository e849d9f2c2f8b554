/*
 * Opens the main screen's side drawer, as a guest or as a signed-in user, and checks two things:
 * which items the remote configuration shows, and what each item opens. Targets include in-app
 * activities, web view pages, external apps found through the package manager, dialogs and the
 * server picker. setUp turns on every side-menu flag, so tests begin with all items enabled and
 * switch off only the ones they are about. Launches are read from Robolectric's record of started
 * activities. Device apps are simulated by adding activities and intent filters to the shadow
 * package manager, and results that come later are awaited through AppHost.
 */
package io.dortatia.connect.sidemenu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.processphoenix.ProcessPhoenix
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsActivity
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.draleTro.view.DraleTroActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.PaymentProvider

/** The side drawer of the main screen and the screens its items open. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    /**
     * JUnit makes a new instance for each test, so each test has its own host, which is started
     * and stopped around it.
     */
    private val host = AppHost()
    /**
     * A getter, so the persister is fetched from the app component on each access.
     */
    private val persister get() = host.application.appComponent.provideUserAccountPersister()

    @Before fun setUp() {
        host.start()
        // Every side-menu flag is turned on here; tests that need an item hidden overwrite its
        // flag afterwards, before the drawer opens.
        remoteConfig(
            "isSideMenuServiceDisruptionsEnabled" to "true", "isSideMenuAccessibilityEnabled" to "true",
            "isSideMenuTicketsEnabled" to "true", "isSideMenuPaymentMethodsEnabled" to "true",
            "isSideMenuQuestionsEnabled" to "true", "isSideMenuRateAppEnabled" to "true",
            "isSideMenuAboutUsEnabled" to "true", "isSideMenuContactEnabled" to "true"
        )
    }

    @After fun tearDown() = host.stop()

    /**
     * putAll replaces earlier values under the same keys, so the latest call wins.
     */
    private fun remoteConfig(vararg values: Pair<String, String>) = FirebaseRemoteConfig.SERVER_VALUES.putAll(values)

    /** The main screen with its drawer opened from the toolbar's menu button. */
    private fun drawer(screen: MainScreen): MainScreen {
        // The menu button is found by its content description Menu, and single throws unless
        // exactly one toolbar view has it.
        val menuButton = arrayListOf<View>().also {
            screen.view<View>(R.id.mainScreen_toolbar).findViewsWithText(it, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single()
        menuButton.performClick()
        // Waits until the drawer at the start edge reports that it is open.
        assertTrue(screen.until { screen.view<DrawerLayout>(R.id.mainScreen_drawerLayout).isDrawerOpen(Gravity.START) })
        return screen
    }

    private fun guestDrawer() = drawer(MainScreen.asGuest(host))

    /** Signs in on the login screen, as the user did on an earlier run of the app. */
    private fun signedInDrawer(): MainScreen {
        // The account is registered on the backend first, so the login below succeeds.
        host.backend.register("anna@example.com", "geheim123", "Anna", "Berger")
        // follow returns the last screen the launch reaches, which for a signed-out user is the
        // welcome screen.
        val welcome = host.follow(host.launch(), timeoutMs = 5_000)
        val login = tap(welcome, R.id.loginButton)!!
        login.findViewById<TextInputLayout>(R.id.emailInputLayout).editText!!.setText("anna@example.com")
        login.findViewById<TextInputLayout>(R.id.passwordInputLayout).editText!!.setText("geheim123")
        // The login action must lead straight to the main screen, or the cast fails.
        val main = tap(login, R.id.loginActionButton) as MainScreenActivity
        return drawer(MainScreen(host, main).apply { settle() })
    }

    /**
     * Clicks the view and returns whatever host.next yields within 5 seconds.
     */
    private fun tap(activity: Activity, id: Int): Activity? {
        activity.findViewById<View>(id).performClick()
        return host.next(activity, timeoutMs = 5_000)
    }

    private fun startedIntent(activity: Activity): Intent? {
        // peek leaves the recorded launch in place, so nextStartedActivity still returns it. The
        // wait's result is not checked, so a launch that never happens shows up as null.
        host.waitFor(5_000) { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Ids are listed in drawer order and only the shown ones are kept, giving the visible labels
     * in order. Labels come from the views: feedbackItem shows Permissions, closeMenuItem shows
     * Legal and developerSettingsItem shows Contact, as the tests below use them.
     */
    private fun shownItems(screen: MainScreen) = listOf(
        R.id.serviceDisruptionsItem, R.id.accessibilityItem, R.id.ticketShopItem, R.id.accountManagementItem,
        R.id.feedbackItem, R.id.faqItem, R.id.ownAppPageItem, R.id.aboutItem, R.id.closeMenuItem,
        R.id.clearUserSessionItem, R.id.developerSettingsItem
    ).filter { screen.view<View>(it).isShown }.map { screen.view<TextView>(it).text.toString() }

    /** A device app that handles [action] for URIs of [scheme]. */
    private fun installHandler(action: String, scheme: String) {
        // A made-up component named after the scheme, for example com.example.tel with the
        // activity tel.Main.
        val app = ComponentName("com.example.$scheme", "$scheme.Main")
        shadowOf(host.application.packageManager).apply {
            addActivityIfNotPresent(app)
            // The DEFAULT category is added because implicit activity intents only match filters
            // that declare it.
            addIntentFilterForActivity(app, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
        }
    }

    @Test
    fun itemsFollowRemoteConfigurationForAGuest() {
        remoteConfig("isSideMenuTicketsEnabled" to "false", "isSideMenuAboutUsEnabled" to "false")
        // For the guest, Ticket shop and About are hidden by their flags, and Account and Payment
        // methods are absent, though both show once a user is signed in.
        assertEquals(
            listOf("Service disruptions", "Accessibility", "Permissions", "FAQ", "Rate the app", "Legal", "Contact"),
            shownItems(guestDrawer())
        )
    }

    @Test
    fun remoteLinksOpenInWebViewOrInTheirApp() {
        val screen = guestDrawer()
        screen.view<View>(R.id.accessibilityItem).performClick()
        // The accessibility item opens the in-app web view with a page URL built from the backend
        // base URL and the organization id.
        val page = startedIntent(screen.activity)!!
        assertEquals(WebViewScreenActivity::class.java.name, page.component?.className)
        assertEquals("${host.backend.baseUrl}/content/v0/pages/${organizationId()}/accessibility", page.getStringExtra("url"))

        // The ticket shop's app is not installed: its store page opens.
        screen.view<View>(R.id.ticketShopItem).performClick()
        // The wait covers a launch that may happen after the click has returned.
        val store = startedIntent(screen.activity)!!
        assertEquals("http://play.google.com/store/apps/details?id=io.dortatia.tickets", store.dataString)
    }

    @Test
    fun remoteLinkErrorIsShown() {
        // Without this link on the backend, resolving it fails, and the app reports that in a
        // dialog that quotes the link name.
        host.backend.links.remove("service_disruptions")
        val screen = guestDrawer()
        screen.view<View>(R.id.serviceDisruptionsItem).performClick()
        assertTrue(host.waitFor { host.latestDialog()?.let { "No link named service_disruptions" in AppHost.texts(it) } == true })
        // Nothing was launched.
        assertNull(shadowOf(screen.activity).nextStartedActivity)
    }

    @Test
    fun faqAboutAndRateTheAppOpenTheirPages() {
        val screen = guestDrawer()
        screen.view<View>(R.id.faqItem).performClick()
        // The FAQ page is checked as an activity, including its toolbar title, while the other
        // items are checked only through their intents.
        val faq = host.next(screen.activity) as WebViewScreenActivity
        assertEquals("Questions", faq.supportActionBar?.title)
        assertEquals("${host.backend.baseUrl}/content/v0/pages/${organizationId()}/faq", faq.intent.getStringExtra("url"))

        screen.view<View>(R.id.aboutItem).performClick()
        assertTrue(startedIntent(screen.activity)!!.getStringExtra("url")!!.endsWith("/about"))

        // With a handler for market: URIs present, the rate item opens the app's own details page
        // through it.
        installHandler(Intent.ACTION_VIEW, "market")
        screen.view<View>(R.id.ownAppPageItem).performClick()
        assertEquals("market://details?id=io.dortatia.connect.freyung", startedIntent(screen.activity)!!.dataString)
    }

    @Test
    fun headerSignInOpensWelcomeForAGuest() {
        val screen = guestDrawer()
        // For a guest, the drawer header shows sign-in, which leads to the welcome screen.
        val signIn = screen.view<View>(R.id.loginButton)
        assertTrue(signIn.isShown)
        signIn.performClick()
        assertTrue(host.next(screen.activity) is WelcomeActivity)
    }

    @Test
    fun contactRowsShowWhenEnabledAndOpenTheirIntents() {
        // The website row is disabled while its address is set, which proves that a disabled row
        // hides its text.
        remoteConfig(
            "isContactHotlineEnabled" to "true", "contactHotlineNumber" to "+49 8551 123",
            "isContactHotlineWorkingTimesTextEnabled" to "true", "contactHotlineWorkingTimes" to "Mo-Fr 8-18",
            "isEmailEnabled" to "true", "contactEmail" to "hilfe@example.com",
            "isWebsiteEnabled" to "false", "contactWebsite" to "www.example.com",
            "isFacebookEnabled" to "true", "contactFacebookDisplayName" to "Rufbus auf Facebook", "contactFacebookLink" to "https://facebook.example/rufbus"
        )
        // Handlers exist for tel and https only, so the e-mail row has no app to open.
        installHandler(Intent.ACTION_VIEW, "tel")
        installHandler(Intent.ACTION_VIEW, "https")
        val screen = guestDrawer()
        // The item with id developerSettingsItem opens the contact screen.
        val contact = tap(screen.activity, R.id.developerSettingsItem) as ContactActivity

        val texts = AppHost.texts(contact)
        assertTrue(texts.containsAll(listOf("+49 8551 123", "Mo-Fr 8-18", "hilfe@example.com", "Rufbus auf Facebook")))
        assertFalse("www.example.com" in texts)
        assertFalse(contact.findViewById<View>(R.id.contactFaqLayout).isShown)

        // The toll-free row dials the configured hotline number.
        contact.findViewById<View>(R.id.contactTollFree).performClick()
        assertEquals("tel:+49 8551 123", startedIntent(contact)!!.dataString)
        // contactLiveChatLayout holds the Facebook row and opens its link.
        contact.findViewById<View>(R.id.contactLiveChatLayout).performClick()
        assertEquals("https://facebook.example/rufbus", startedIntent(contact)!!.dataString)

        // No mail app on this device: the user is told so.
        contact.findViewById<View>(R.id.contactEmail).performClick()
        // No activity starts for e-mail; a dialog appears instead.
        assertNull(shadowOf(contact).nextStartedActivity)
        assertTrue(host.waitFor { host.latestDialog() != null })
    }

    @Test
    fun legalRowsOpenTheirOwnDocuments() {
        val screen = guestDrawer()
        // The item with id closeMenuItem opens the legal screen.
        val legal = tap(screen.activity, R.id.closeMenuItem) as LegalActivity
        val rows = mapOf(
            R.id.legalMenuItemTerms to "/terms", R.id.legalMenuItemPrivacy to "/privacy",
            R.id.legalMenuItemImprint to "/imprint", R.id.legalMenuItemLicences to "file:///android_asset/open_source_licenses.html"
        )
        // For each row, the url extra must end with the row's document, and the title extra is a
        // string resource whose text must equal the row label.
        rows.forEach { (row, document) ->
            legal.findViewById<View>(row).performClick()
            val page = startedIntent(legal)!!
            assertTrue(page.getStringExtra("url")!!.endsWith(document))
            assertEquals(legal.findViewById<TextView>(row).text, legal.getString(page.getIntExtra("title", 0)))
        }
        // The licences row points into the app's assets, so that asset must exist and contain the
        // heading.
        assertTrue(legal.assets.open("open_source_licenses.html").bufferedReader().readText().contains("Open source licences"))
    }

    @Test
    fun analyticsSwitchSetsTrackingAndKeepsIt() {
        val screen = guestDrawer()
        // The item with id feedbackItem opens the permissions screen, whose switch mirrors the
        // analytics controller.
        val permissions = tap(screen.activity, R.id.feedbackItem) as PermissionsActivity
        val switch = permissions.findViewById<SwitchCompat>(R.id.permission_switch)
        val analytics = host.application.appComponent.analyticsController()
        // The starting value is read rather than assumed, so the test holds whichever way tracking
        // starts.
        val initial = analytics.isTrackingEnabled()
        assertEquals(initial, switch.isChecked)

        switch.performClick()
        assertEquals(!initial, analytics.isTrackingEnabled())
        // Finishing and reopening the screen shows that the new setting outlives the screen.
        permissions.finish()

        val again = tap(screen.activity, R.id.feedbackItem) as PermissionsActivity
        assertEquals(!initial, again.findViewById<SwitchCompat>(R.id.permission_switch).isChecked)
    }

    @Test
    fun serverPickerStoresCustomServerAndRestarts() {
        val screen = guestDrawer()
        // Clicking the version text opens the server picker, which names the current base URL.
        screen.view<View>(R.id.appVersionText).performClick()
        val dialog = host.latestDialog()!!
        assertTrue("Current: ${host.backend.baseUrl}" in AppHost.texts(dialog))

        dialog.findViewById<EditText>(R.id.customUrl).setText("http://10.0.2.2:8080")
        dialog.findViewById<View>(R.id.customUrlButton).performClick()
        // The URL is stored in the default shared preferences under custom_server_url, and then
        // ProcessPhoenix is started to restart the process.
        assertEquals("http://10.0.2.2:8080", PreferenceManager.getDefaultSharedPreferences(host.application).getString("custom_server_url", null))
        assertEquals(ProcessPhoenix::class.java.name, shadowOf(host.application).nextStartedActivity?.component?.className)
    }

    @Test
    fun accountIsDeletedWithItsPasswordAndTheSessionEnds() {
        val screen = signedInDrawer()
        // Once signed in, all eleven listed items show, in drawer order.
        assertEquals(
            listOf("Service disruptions", "Accessibility", "Ticket shop", "Account", "Permissions", "FAQ", "Rate the app",
                "About", "Legal", "Payment methods", "Contact"),
            shownItems(screen)
        )
        val account = tap(screen.activity, R.id.accountManagementItem) as AccountManagementActivity
        // Waits for the profile to load before reading the name and e-mail.
        host.waitFor { AppHost.texts(account).contains("anna@example.com") }
        assertTrue(AppHost.texts(account).containsAll(listOf("Anna Berger", "anna@example.com")))

        account.findViewById<View>(R.id.delete_my_account_button).performClick()
        // The password field appears only after the delete button is pressed.
        host.waitFor { account.findViewById<View>(R.id.confirm_password_edit_text) != null }
        val password = account.findViewById<EditText>(R.id.confirm_password_edit_text)
        password.setText("falsch")
        account.findViewById<View>(R.id.delete_account_button).performClick()
        // A wrong password puts an error on the field and leaves the account on the backend.
        assertTrue(host.waitFor { account.findViewById<TextInputLayout>(R.id.passwordEditTextInputLayout).error == "Incorrect password" })
        assertNotNull(host.backend.account("anna@example.com"))

        password.setText("geheim123")
        account.findViewById<View>(R.id.delete_account_button).performClick()
        // With the right password the account is removed on the backend, and a continue button
        // appears.
        assertTrue(host.waitFor { account.findViewById<View>(R.id.btn_continue)?.isShown == true })
        assertNull(host.backend.account("anna@example.com"))

        // Continue finishes the screen, and the local session has ended.
        account.findViewById<View>(R.id.btn_continue).performClick()
        assertTrue(account.isFinishing)
        assertFalse(persister.isLoggedIn())
    }

    @Test
    fun accountItemOpensTheWebAccountPageOfAPaymentProviderThatHasOne() {
        // A web payment provider offering account_management makes the Account item open that page
        // rather than the account screen.
        host.backend.paymentProviders += PaymentProvider("web", "swm", availableLinks = listOf("account_management"))
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        val screen = drawer(MainScreen.open(host))
        screen.view<View>(R.id.accountManagementItem).performClick()
        val page = startedIntent(screen.activity)!!
        assertEquals(DraleTroActivity::class.java.name, page.component?.className)
        // The page URL is passed under DraleTroActivity.KEY_URL and is built like the other
        // content pages.
        assertEquals("${host.backend.baseUrl}/content/v0/pages/${organizationId()}/account_management", page.getStringExtra(DraleTroActivity.KEY_URL))
    }

    /**
     * The organization id is read from resources and used in the content page URLs checked here.
     */
    private fun organizationId() = host.application.getString(R.string.organization_id)
}
