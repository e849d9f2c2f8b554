/*
 * Starts the app from its launcher and follows it across activities to where start-up ends, under
 * different backend and account conditions. startApp records each activity class it passes
 * through, so tests check both the final screen and the path taken. The backend's recorded
 * requests show which start-up steps ran.
 */
package io.dortatia.connect.start

import android.app.Activity
import android.app.AlertDialog as PlatformDialog
import androidx.appcompat.app.AlertDialog
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.splashScreen.view.SplashScreenActivity
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Provider

/** From LauncherActivity through the splash to the screen the start-up rules pick. */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {
    private val host = AppHost()
    /**
     * Activity classes in the order startApp meets them, fresh for each test instance.
     */
    private val screens = mutableListOf<Class<out Activity>>()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * The block records each activity that follow hands it, and the activity returned is where
     * start-up stopped, within 5 seconds.
     */
    private fun startApp(): Activity = host.follow(host.launch(), timeoutMs = 5_000) { screens += it.javaClass }

    @Test
    fun signedOutUserGoesThroughSplashToWelcome() {
        val last = startApp()

        assertEquals(listOf("LauncherActivity", "SplashScreenActivity", "WelcomeActivity"), screens.map { it.simpleName })
        assertTrue(last is WelcomeActivity)
        // The configuration is fetched during start-up.
        assertTrue(host.backend.requests.any { it.startsWith("GET /connect/v0/configuration") })
    }

    @Test
    fun signedInUserIsSyncedAndGoesToMainScreen() {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")

        assertTrue(startApp() is MainScreenActivity)
        assertTrue(host.backend.requests.any { it.startsWith("GET /passenger/v0/id/users/me") })
        assertTrue(host.backend.requests.any { it.startsWith("GET /passenger/v0/users/") && it.contains("/wallet") })
    }

    @Test
    fun deprecatedVersionStopsAtDownloadDialog() {
        // A minimum version of 2.0 on the backend makes the running app count as outdated.
        host.backend.minimumAppVersion = "2.0"

        assertTrue(startApp() is SplashScreenActivity)
        val dialog = host.latestDialog()
        assertNotNull(dialog)
        assertTrue(AppHost.texts(dialog!!).containsAll(listOf("Update required", "Download")))
        // The version check stops start-up before the configuration is requested.
        assertTrue(host.backend.requests.none { it.startsWith("GET /connect/v0/configuration") })
    }

    @Test
    fun guestWhoSkippedLoginBeforeGoesToMainScreen() {
        // The skipped-login flag alone lets a guest reach the main screen.
        host.application.appComponent.provideUserAccountPersister().setSkippedLogin(true)

        assertTrue(startApp() is MainScreenActivity)
    }

    @Test
    fun singleExternalProviderGoesToExternalAuth() {
        host.backend.providers.clear()
        // With exactly one provider left, start-up goes straight to its external sign-in screen.
        host.backend.providers += Provider("acme", "oauth", "Acme ID", loginUrl = "https://id.example.com/authorize?client_id=freyung&response_type=code")

        assertTrue(startApp() is ExternalAuthActivity)
    }

    @Test
    fun userWhoseSessionEndedIsSignedOutAndWelcomed() {
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        // The backend ends the stored session, so start-up must sign the user out.
        host.backend.endSessions("anna@example.com")

        val last = startApp()
        // The failure message lists the path taken and any dialog text.
        assertTrue("$screens ${host.latestDialog()?.let { AppHost.texts(it) }}", last is WelcomeActivity)
        assertTrue(!host.application.appComponent.provideUserAccountPersister().isLoggedIn())
    }

    @Test
    fun unreachableServerOffersTryAgain() {
        // With the backend stopped, start-up stays on the splash and offers a retry.
        host.backend.stop()

        assertTrue(startApp() is SplashScreenActivity)
        // The positive button is read through the platform constant, imported as PlatformDialog.
        val dialog = host.latestDialog() as AlertDialog
        assertEquals("Try again", dialog.getButton(PlatformDialog.BUTTON_POSITIVE).text.toString())
    }
}
