/*
 * Tests the flow where a signed-in user must accept changed legal documents. The companion
 * registers an account without accepted documents and saves it as the logged-in user. The test
 * then opens the main screen, which the router puts in its terms-update state. It follows the
 * terms link to the web-view screen, checks that the accept button appears only once both boxes
 * are ticked, and confirms that the backend records the signature.
 */
package io.dortatia.connect.cards

import android.view.View
import android.widget.CheckBox
import app.mainscreen.navigation.MainScreenState
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainscreen.MainScreen
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A signed-in user who has not accepted the current legal documents. */
@RunWith(RobolectricTestRunner::class)
class TermsUpdateTest {
    private val host = AppHost()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    @Test
    fun userWithDocumentsToSignReadsAndAcceptsThem() {
        // The user is saved before the screen opens, so the app starts already signed in with
        // documents still to sign.
        signInWithoutLegal(host, "ben@example.com")
        val screen = MainScreen.open(host)
        val layout = screen.view<View>(R.id.mainScreen_tutorialLayout)

        // Both the router state and a visible layout are required, since either alone can come
        // first.
        assertTrue(screen.until { screen.router.currentState == MainScreenState.TERMS_UPDATE && layout.isShown })
        val texts = AppHost.texts(layout)
        // The collected texts serve as the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("Our terms have changed", "I accept the terms and conditions", "I have read the Privacy policy")))

        layout.findViewById<View>(R.id.termsLinkTextView).performClick()
        val page = shadowOf(screen.activity).nextStartedActivity
        assertEquals(WebViewScreenActivity::class.java.name, page.component!!.className)
        // Some extra must hold a URL of the form base URL plus /content/v0/pages/, one path
        // segment, then /terms. The segment's value is not checked.
        assertTrue(page.extras.toString(), page.extras!!.keySet().any { Regex("^${host.backend.baseUrl}/content/v0/pages/[^/]+/terms$").matches(page.extras!!.get(it).toString()) })

        val accept = layout.findViewById<View>(R.id.updateButton)
        // One ticked box is not enough, so after settling the accept button must still be hidden.
        layout.findViewById<CheckBox>(R.id.termsCheckBox).performClick()
        screen.settle()
        assertFalse(accept.isShown)
        layout.findViewById<CheckBox>(R.id.privacyPolicyCheckBox).performClick()
        assertTrue(screen.until { accept.isShown })
        accept.performClick()

        // Accepting hides the layout and returns the router to START.
        assertTrue(screen.until { !layout.isShown && screen.router.currentState == MainScreenState.START })
        assertTrue(host.backend.account("ben@example.com")!!.legalAccepted)
        assertTrue("POST /passenger/v0/documents/passenger_legal/signature" in host.backend.requests)
    }

    companion object {
        /** A returning user whose account has not accepted the legal documents (yet). */
        fun signInWithoutLegal(host: AppHost, email: String) {
            // acceptLegal = false makes the backend account one that still has documents to sign.
            val account = host.backend.register(email, "geheim123", "Ben", "Huber", acceptLegal = false)
            val token = host.backend.signIn(email, "geheim123")
            // The token comes from a real backend sign-in, so later requests are authenticated as
            // this account.
            host.application.appComponent.provideUserAccountPersister().saveLoggedInUser(
                User(id = account.id, email = email, authenticationToken = token, firstName = "Ben", lastName = "Huber", confirmedEmail = true))
        }
    }
}
