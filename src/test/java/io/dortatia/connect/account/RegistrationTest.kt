/*
 * These Robolectric tests drive the app's sign-up wizard through its views. Each test starts an
 * AppHost, launches the app, follows it to the welcome screen and clicks through to the register
 * screen. The wizard's steps (invitation code, personal data, credentials, terms) change in place
 * within that one activity, so most clicks go through press, which only waits. Only taps that
 * start another activity go through click, which returns the started activity. Tests set up the
 * host's fake backend before launching and finally check the views, the backend's stored account
 * or the persister's login state.
 */
package io.dortatia.connect.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaActivity
import io.dortatia.connect.userAccount.register.view.RegisterActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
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

/** "Sign up" on the welcome screen, reached from LauncherActivity by a signed-out user. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own host and
     * backend.
     */
    private val host = AppHost()
    /**
     * A getter rather than a stored value, so the component is looked up on each use, after setUp
     * has started the host.
     */
    private val persister get() = host.application.appComponent.provideUserAccountPersister()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * The host returns the activity started from this one, waiting up to five seconds; the result
     * is nullable, so callers either use !! or check it with is.
     */
    private fun click(activity: Activity, id: Int): Activity? {
        activity.findViewById<View>(id).performClick()
        return host.next(activity, timeoutMs = 5_000)
    }

    /** Clicks a view that changes the screen in place. */
    private fun press(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // The condition is always true, so this asks for no particular change; it only gives the
        // host one waitFor pass after the click before the caller asserts on the new step.
        host.waitFor { true }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both give false; unlike isShown, the parents'
     * visibility is not checked.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Gives null when the layout shows no error, which submitAndWait callers poll for.
     */
    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    private fun registerScreen(): Activity {
        // follow takes the launched activity on to the screen it opens, which is the welcome
        // screen for a signed-out user.
        val welcome = host.follow(host.launch(), timeoutMs = 5_000)
        assertTrue(welcome is WelcomeActivity)
        // The !! fails the test at once if the button starts no activity.
        return click(welcome, R.id.registerButton)!!.also { assertTrue(it is RegisterActivity) }
    }

    /** Fills the steps from personal data on and ticks both terms boxes; stops before the last submit. */
    private fun fillUpToTerms(register: Activity, email: String, password: String) {
        type(register, R.id.nameEditText, "Anna")
        type(register, R.id.surnameEditText, "Berger")
        // The first submit moves from personal data to credentials in the same activity.
        press(register, R.id.registerActionButton)
        assertTrue(shown(register, R.id.credentialsFormLayout))
        type(register, R.id.emailEditText, email)
        type(register, R.id.passwordEditText, password)
        press(register, R.id.registerActionButton)
        assertTrue(shown(register, R.id.termsAndConditionsFormLayout))
        // The action button stays hidden on the terms step until both boxes are ticked, and
        // tickTerms checks that it comes back.
        assertFalse(shown(register, R.id.registerActionButton))
        tickTerms(register)
    }

    private fun tickTerms(register: Activity) {
        press(register, R.id.termsAndConditionsCheckBox)
        press(register, R.id.privacyCheckBox)
        assertTrue(shown(register, R.id.registerActionButton))
    }

    /** Sends the registration; the screen stays, so waits for [result] to show. */
    private fun submitAndWait(register: Activity, result: () -> Boolean) {
        press(register, R.id.registerActionButton)
        // waitFor returns whether the condition held in time, so a registration that never shows
        // the result fails here.
        assertTrue(host.waitFor(condition = result))
    }

    @Test
    fun signUpWalksTheStepsCreatesTheAccountAndOpensMainScreen() {
        val register = registerScreen()
        assertFalse(shown(register, R.id.addYourCodeFormLayout))
        assertTrue(shown(register, R.id.personalDataFormLayout))

        fillUpToTerms(register, " anna@example.com ", "geheim123")
        assertTrue(click(register, R.id.registerActionButton) is MainScreenActivity)

        val account = host.backend.account("anna@example.com")!!
        assertEquals("Anna" to "Berger", account.firstName to account.lastName)
        assertTrue(account.legalAccepted)
        assertTrue(persister.isLoggedIn())
        assertEquals(account.id, persister.getUserId())
    }

    @Test
    fun backStepsBackThroughTheWizardAndLeavesFromTheFirstStep() {
        val register = registerScreen()
        fillUpToTerms(register, "anna@example.com", "geheim123")

        // Each back press goes one step back inside the activity; only a press on the first step
        // finishes it, and the name typed earlier is still there.
        register.onBackPressed()
        assertTrue(shown(register, R.id.credentialsFormLayout))
        register.onBackPressed()
        assertTrue(shown(register, R.id.personalDataFormLayout))
        assertEquals("Anna", register.findViewById<EditText>(R.id.nameEditText).text.toString())
        assertFalse(register.isFinishing)
        register.onBackPressed()
        assertTrue(register.isFinishing)
    }

    @Test
    fun serverErrorsLandOnTheCredentialsStep() {
        // Registering this address at the backend beforehand makes the app's later registration a
        // duplicate.
        host.backend.register("anna@example.com", "geheim123", "Anna", "Berger")
        val register = registerScreen()
        fillUpToTerms(register, "anna@example.com", "geheim123")

        // The server's error is shown on the credentials step, even though it was sent from the
        // terms step.
        submitAndWait(register) { error(register, R.id.emailTextInputLayout) != null }
        assertTrue(shown(register, R.id.credentialsFormLayout))
        assertEquals("An account with this e-mail address exists already.", error(register, R.id.emailTextInputLayout))

        type(register, R.id.emailEditText, "ben@example.com")
        // At four characters, "kurz" is below the backend's eight-character minimum. One press
        // then moves to terms, and the boxes must be ticked again.
        type(register, R.id.passwordEditText, "kurz")
        press(register, R.id.registerActionButton)
        tickTerms(register)
        submitAndWait(register) { error(register, R.id.passwordTextInputLayout) != null }
        assertEquals("The password needs at least 8 characters.", error(register, R.id.passwordTextInputLayout))
        assertFalse(persister.isLoggedIn())
    }

    @Test
    fun unconfirmedEmailShowsTheVerificationMessage() {
        host.backend.emailConfirmationRequired = true
        val register = registerScreen()
        fillUpToTerms(register, "anna@example.com", "geheim123")

        submitAndWait(register) { shown(register, R.id.resend_email_verification_info) }
        assertFalse(shown(register, R.id.registerActionButton))
        assertTrue(click(register, R.id.closeEmailVerificationButton) is MainScreenActivity)
    }

    @Test
    fun requiredInvitationCodeComesFirstAndAWrongOneReturnsToIt() {
        // With the code required, the wizard opens on the code step; without remote config
        // enabling it, the link to request a code is hidden.
        host.backend.registrationRequiresInvitationCode = true
        val register = registerScreen()
        assertTrue(shown(register, R.id.addYourCodeFormLayout))
        assertFalse(shown(register, R.id.resendLinkTextView))

        type(register, R.id.invitationCodeEditText, "NOPE")
        // The wrong code is not checked on this step; the wizard moves on to personal data.
        press(register, R.id.registerActionButton)
        assertTrue(shown(register, R.id.personalDataFormLayout))
        // Back returns to the code step, and one press moves on again before the other steps are
        // filled.
        register.onBackPressed()
        assertTrue(shown(register, R.id.addYourCodeFormLayout))
        press(register, R.id.registerActionButton)
        fillUpToTerms(register, "anna@example.com", "geheim123")

        // Only the final submit rejects the code; the wizard jumps back to the code step and keeps
        // the typed code.
        submitAndWait(register) { error(register, R.id.invitationCodeTextField) != null }
        assertTrue(shown(register, R.id.addYourCodeFormLayout))
        assertEquals("This invitation code is not valid.", error(register, R.id.invitationCodeTextField))
        assertEquals("NOPE", register.findViewById<EditText>(R.id.invitationCodeEditText).text.toString())

        type(register, R.id.invitationCodeEditText, "FREYUNG")
        // The three presses pass the code, personal data and credentials steps, which are still
        // filled from before; the terms boxes then have to be ticked again.
        repeat(3) { press(register, R.id.registerActionButton) }
        tickTerms(register)
        assertTrue(click(register, R.id.registerActionButton) is MainScreenActivity)
    }

    @Test
    fun invitationRequestFromTheCodeStepSendsTheEmail() {
        // The remote config flag is set before launch, so the code step shows the link to request
        // an invitation.
        FirebaseRemoteConfig.SERVER_VALUES["isLorvoNiaCodeEnabled"] = "true"
        host.backend.registrationRequiresInvitationCode = true
        val register = registerScreen()
        assertTrue(register.findViewById<View>(R.id.resendLinkTextView).isShown)
        val lorvoNia = click(register, R.id.resendLinkTextView)!!
        assertTrue(lorvoNia is LorvoNiaActivity)

        // "ben@example" has no top-level domain and is rejected with a field error. The corrected
        // address is then recorded at the backend exactly once.
        type(lorvoNia, R.id.emailEditText, "ben@example")
        lorvoNia.findViewById<View>(R.id.lorvoNiaActionButton).performClick()
        assertTrue(host.waitFor { error(lorvoNia, R.id.emailTextInputLayout) != null })
        assertEquals("Please enter a valid e-mail address.", error(lorvoNia, R.id.emailTextInputLayout))

        type(lorvoNia, R.id.emailEditText, "ben@example.com")
        lorvoNia.findViewById<View>(R.id.lorvoNiaActionButton).performClick()
        assertTrue(host.waitFor { shown(lorvoNia, R.id.confirmationLayout) })
        assertEquals(listOf("ben@example.com"), host.backend.invitations)
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirContentPages() {
        val register = registerScreen()
        fillUpToTerms(register, "anna@example.com", "geheim123")

        // Each terms link opens a web view screen. The test checks its action-bar title and that
        // the loaded URL lies under the backend's content pages path and ends in the page's name.
        for ((link, title, page) in listOf(
            Triple(R.id.termsLinkTextView, "Terms and conditions", "terms"),
            Triple(R.id.privacyLinkTextView, "Privacy policy", "privacy")
        )) {
            val web = click(register, link) as AppCompatActivity
            assertTrue(web is WebViewScreenActivity)
            assertEquals(title, web.supportActionBar!!.title)
            val url = shadowOf(web.findViewById<android.webkit.WebView>(R.id.rootView)).lastLoadedUrl
            // The URL is passed as the assertion message, so a failure shows what was loaded.
            assertTrue(url, url.startsWith(host.backend.baseUrl + "/content/v0/pages/") && url.endsWith("/$page"))
        }
    }
}
