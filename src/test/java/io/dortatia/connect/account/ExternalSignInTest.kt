/*
 * Robolectric tests of sign-in through providers registered on the backend stub. One is an OAuth
 * provider whose authorization page redirects into the app. The other is a web-view provider whose
 * page payload the app reads by running a script. No real browser or web view runs, so helpers
 * play their parts. A fake browser package is installed for AppAuth to find. browserRedirect
 * fetches the authorization URL itself and hands the redirect to the deep link activity.
 * signInInWebView feeds the page's embedded payload to the web view's callback. The tests check
 * the next screen, the stub's accounts and the persisted user.
 */
package io.dortatia.connect.account

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkActivity
import io.dortatia.connect.userAccount.draleTro.view.DraleTroActivity
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorActivity
import io.dortatia.connect.userAccount.register.view.RegisterActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import stubs.backend.Backend
import stubs.backend.Provider

/** Sign-in with an external provider, from LauncherActivity. */
@RunWith(RobolectricTestRunner::class)
class ExternalSignInTest {
    private val host = AppHost()
    private val persister get() = host.application.appComponent.provideUserAccountPersister()
    /**
     * Getters, so each use builds the provider from the backend URL at that time, after setUp has
     * started the host.
     */
    private val oauth get() = Provider("acme", "oauth", "Acme ID", disclaimer = "Signing in with Acme ID.",
        loginUrl = "${host.backend.baseUrl}/oauth/acme/authorize?client_id=freyung&response_type=code", supportsPkce = true)
    /**
     * This provider carries the script the app is expected to run on its page, and it asks for the
     * passenger legal documents to be shown.
     */
    private val webView get() = Provider("lumo", "oauth_implicit-web_view", "Lumo",
        loginUrl = "${host.backend.baseUrl}/oauth/lumo/web_sign_in", javascript = Backend.WEB_SIGN_IN_SCRIPT,
        displaysPassengerLegalDocuments = true)

    @Before fun setUp() {
        host.start()
        installBrowser()
    }

    @After fun tearDown() = host.stop()

    /** The device's web browser, as AppAuth looks for one. */
    private fun installBrowser() {
        // Registers a package with a version and signature, like an installed app, and gives it an
        // activity that handles http and https VIEW intents with the BROWSABLE and DEFAULT
        // categories.
        val browser = "org.example.browser"
        val packages = shadowOf(host.application.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = browser
            versionName = "100.0"
            signatures = arrayOf(Signature("0123456789abcdef"))
            applicationInfo = ApplicationInfo().apply { packageName = browser }
        })
        val activity = ComponentName(browser, "$browser.BrowserActivity")
        packages.addActivityIfNotPresent(activity)
        packages.addIntentFilterForActivity(activity,
            IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_BROWSABLE); addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("http"); addDataScheme("https")
            })
    }

    /**
     * The browser's part: [from] has opened the authorization page (AppAuth's activity in between);
     * the page redirects to the app's scheme, which the system hands to the activity the manifest names.
     */
    private fun browserRedirect(from: Activity): Activity {
        // The app opens AppAuth's activity first, and that activity starts the browser with the
        // authorization URL.
        val appAuth = host.next(from)!!
        val page = shadowOf(appAuth).nextStartedActivity
        assertEquals("org.example.browser", page.`package`)
        val connection = URL(page.dataString).openConnection() as HttpURLConnection
        // Redirects are not followed, so the 302's Location header, the app-scheme redirect, can
        // be read.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return openDeepLink(Uri.parse(connection.getHeaderField("Location")))
    }

    private fun openDeepLink(uri: Uri): Activity {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        // Resolving through the package manager checks that the manifest routes this URI to
        // DeepLinkActivity. That activity is then built with the intent and run through setup().
        val target = host.application.packageManager.resolveActivity(intent, 0)!!.activityInfo
        assertEquals(DeepLinkActivity::class.java.name, target.name)
        intent.component = ComponentName(target.packageName, target.name)
        return Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
    }

    private fun externalAuthScreen(providerLabel: String): Activity {
        val welcome = host.follow(host.launch(), timeoutMs = 5_000)
        assertTrue(welcome is WelcomeActivity)
        // Finds the provider's button among the container's touchable children by its label.
        // single() fails if no button or several buttons match.
        val button = welcome.findViewById<View>(R.id.providerButtonContainer).touchables
            .filterIsInstance<Button>().single { it.text == "Continue with $providerLabel" }
        button.performClick()
        return host.next(welcome)!!.also { assertTrue(it is ExternalAuthActivity) }
    }

    private fun press(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        host.waitFor { true }
    }

    @Test
    fun oauthSignInOpensTheProviderAndTheRedirectSignsIn() {
        host.backend.providers += oauth
        val auth = externalAuthScreen("acme")
        assertTrue(AppHost.texts(auth).containsAll(listOf("Signing in with Acme ID.", "Log in or sign up")))

        // Login reveals the terms form. The test ticks both boxes before pressing the action
        // button.
        press(auth, R.id.loginButton)
        assertTrue(auth.findViewById<View>(R.id.termsAndConditionsFormLayout).isShown)
        press(auth, R.id.checkboxAcceptTos)
        press(auth, R.id.checkboxAcceptPrivacy)
        press(auth, R.id.externalAuthActionButton)

        val main = host.follow(browserRedirect(auth), timeoutMs = 5_000)
        assertTrue(main is MainScreenActivity)
        val account = host.backend.account("lena@example.com")!!
        assertEquals(account.id, persister.getUserId())
        assertTrue(account.legalAccepted)
    }

    @Test
    fun skipOnTheExternalAuthScreenContinuesAsGuest() {
        host.backend.providers += oauth
        val auth = externalAuthScreen("acme")
        // On this screen, helperText serves as the skip control.
        auth.findViewById<View>(R.id.helperText).performClick()
        assertTrue(host.next(auth) is MainScreenActivity)
        assertTrue(persister.hasSkippedLogin())
    }

    @Test
    fun redirectWithoutCodeShowsTheErrorDialogAndCloses() {
        host.backend.providers += oauth
        externalAuthScreen("acme")

        // A redirect with only the provider and no code must lead to the generic error dialog.
        // Confirming the dialog closes the deep link screen without signing in.
        val deepLink = openDeepLink(Uri.parse("io.dortatia.connect.freyung://oauth?provider=acme"))
        assertTrue(host.waitFor { host.latestDialog() != null })
        val dialog = host.latestDialog() as AlertDialog
        assertTrue(AppHost.texts(dialog).contains("Something went wrong"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.waitFor { deepLink.isFinishing })
        assertFalse(persister.isLoggedIn())
    }

    @Test
    fun wrongInvitationCodeReturnsToRegistrationAtTheCodeStep() {
        host.backend.registrationRequiresInvitationCode = true
        host.backend.providers += oauth.copy(displaysPassengerLegalDocuments = true)
        val auth = externalAuthScreen("acme")
        assertEquals("I am new here", auth.findViewById<TextView>(R.id.registerButton).text.toString())

        press(auth, R.id.registerButton)
        auth.findViewById<EditText>(R.id.invitationCodeField).setText("NOPE")
        press(auth, R.id.externalAuthActionButton)

        // After the code is rejected, the flow goes from the deep link to RegisterActivity. The
        // error shows on the code field, and the typed code is kept.
        val register = host.next(browserRedirect(auth))!!
        assertTrue(register is RegisterActivity)
        assertEquals("This invitation code is not valid.",
            register.findViewById<TextInputLayout>(R.id.invitationCodeTextField).error?.toString())
        val code = register.findViewById<EditText>(R.id.invitationCodeEditText)
        assertEquals("NOPE", code.text.toString())

        // The stub accepts FREYUNG here. Resubmitting goes through the browser again and reaches
        // the main screen.
        code.setText("FREYUNG")
        press(register, R.id.registerActionButton)
        assertTrue(host.follow(browserRedirect(register), timeoutMs = 5_000) is MainScreenActivity)
        assertNotNull(host.backend.account("lena@example.com"))
    }

    /** Signs in through the provider's web page, the web view's part played by the host. */
    private fun signInInWebView(): Activity {
        host.backend.providers += webView
        val auth = externalAuthScreen("lumo")
        press(auth, R.id.loginButton)
        val raltaLor = host.next(auth)!!
        assertTrue(raltaLor is RaltaLorActivity)

        val view = raltaLor.findViewById<WebView>(R.id.rootView)
        val url = shadowOf(view).lastLoadedUrl
        // Fetches the loaded URL over HTTP to get the HTML that a real web view would have shown.
        val html = URL(url).readText()
        // Fires the page-finished hook by hand. The app should react by running the provider's
        // script, which the next line checks.
        shadowOf(view).webViewClient.onPageFinished(view, url)
        assertEquals(Backend.WEB_SIGN_IN_SCRIPT, shadowOf(view).lastEvaluatedJavascript)
        // Extracts the JSON from the payload script tag and passes it to the evaluate callback, as
        // if the script had returned it.
        val payload = Regex("<script id=\"payload\" type=\"application/json\">(.*?)</script>").find(html)!!.groupValues[1]
        shadowOf(view).lastEvaluatedJavascriptCallback.onReceiveValue(payload)
        return host.next(raltaLor)!!
    }

    @Test
    fun webViewSignInPostsThePagePayload() {
        assertTrue(signInInWebView() is MainScreenActivity)
        assertEquals(host.backend.account("lena@example.com")!!.id, persister.getUserId())
    }

    @Test
    fun accountWebViewRefreshesTheUserOnLeaving() {
        val main = signInInWebView()
        val page = "${host.backend.baseUrl}/oauth/lumo/account"
        // Opens DraleTroActivity directly with an account page URL. Its title comes from the
        // string resource.
        val account = Robolectric.buildActivity(DraleTroActivity::class.java,
            DraleTroActivity.createIntent(main, R.string.account, page)).setup().get()
        assertEquals("Account", (account as AppCompatActivity).supportActionBar!!.title)
        val view = account.findViewById<WebView>(R.id.rootView)
        assertEquals(page, shadowOf(view).lastLoadedUrl)
        // Finishing the page load is expected to make the web view visible.
        shadowOf(view).webViewClient.onPageFinished(view, page)
        assertTrue(view.visibility == View.VISIBLE)

        // Renames the provider's user before leaving. Closing through the home item then has to
        // refresh the user, so both the stub's account and the persisted full name show Neumann.
        host.backend.providerUser = host.backend.providerUser.copy(lastName = "Neumann")
        account.onOptionsItemSelected(RoboMenuItem(android.R.id.home) as MenuItem)
        assertTrue(host.waitFor { account.isFinishing })
        assertEquals("Neumann", host.backend.account("lena@example.com")!!.lastName)
        assertEquals("Lena Neumann", persister.getFullName())
    }
}
