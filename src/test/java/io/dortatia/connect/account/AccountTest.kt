/*
 * Robolectric tests that run the real app against a backend stub started by AppHost. They move
 * between screens by clicking views and taking the activity the host reports as started next. Each
 * test starts a fresh host in setUp and stops it in tearDown. The assertions check the visible
 * screen, field errors and dialogs, the persisted account state, and the requests the stub
 * recorded.
 */
package io.dortatia.connect.account

import android.app.Activity
import android.app.AlertDialog as PlatformDialog
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.testing.AppHost
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordActivity
import io.dortatia.connect.userAccount.login.view.LoginActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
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
import stubs.backend.Backend

/** The account screens, reached from LauncherActivity by a signed-out user. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val host = AppHost()
    /**
     * A getter, so each use asks the current app component and sees the stored account state at
     * that step.
     */
    private val persister get() = host.application.appComponent.provideUserAccountPersister()

    @Before fun setUp() { host.start() }
    @After fun tearDown() = host.stop()

    /**
     * Follows the launch chain until it settles, and asserts that a signed-out user lands on the
     * welcome screen.
     */
    private fun welcome(): Activity = host.follow(host.launch(), timeoutMs = 5_000).also { assertTrue(it is WelcomeActivity) }

    /**
     * Returns the activity the click starts, or null when none starts within five seconds. The
     * login error tests rely on that null.
     */
    private fun click(activity: Activity, id: Int): Activity? {
        activity.findViewById<View>(id).performClick()
        return host.next(activity, timeoutMs = 5_000)
    }

    private fun type(activity: Activity, id: Int, text: String) =
        activity.findViewById<TextInputLayout>(id).editText!!.setText(text)

    private fun error(activity: Activity, id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString()

    private fun loginScreen(): Activity = click(welcome(), R.id.loginButton)!!.also { assertTrue(it is LoginActivity) }

    private fun submitLogin(login: Activity, email: String, password: String): Activity? {
        type(login, R.id.emailInputLayout, email)
        type(login, R.id.passwordInputLayout, password)
        return click(login, R.id.loginActionButton)
    }

    @Test
    fun welcomeShowsOptionsAndGuestContinuesToMainScreen() {
        val welcome = welcome()
        assertTrue(AppHost.texts(welcome).containsAll(listOf("Sign up", "Log in", "Continue without an account")))

        assertTrue(click(welcome, R.id.guestContinueText) is MainScreenActivity)
        assertTrue(persister.hasSkippedLogin())
    }

    @Test
    fun loginWithRightPasswordStoresUserAndOpensMainScreen() {
        host.backend.register("anna@example.com", "geheim123", "Anna", "Berger")
        val login = loginScreen()

        // The e-mail is padded with spaces, and the stored e-mail is expected to be trimmed.
        assertTrue(submitLogin(login, " anna@example.com ", "geheim123") is MainScreenActivity)
        assertTrue(persister.isLoggedIn())
        assertEquals("anna@example.com", persister.getEmail())
        // After sign-in, the app must have requested the user's wallet from the stub.
        assertTrue(host.backend.requests.any { it.startsWith("GET /passenger/v0/users/") && it.contains("/wallet") })
    }

    @Test
    fun submitButtonShowsOnlyWhileRequiredFieldsAreFilled() {
        val login = loginScreen()
        val button = login.findViewById<View>(R.id.loginActionButton)
        assertEquals(View.GONE, button.visibility)

        type(login, R.id.emailInputLayout, "anna@example.com")
        type(login, R.id.passwordInputLayout, "x")
        assertEquals(View.VISIBLE, button.visibility)

        type(login, R.id.passwordInputLayout, "")
        // Waits up to a second for the button to hide. The show above is asserted at once.
        host.waitFor(1_000) { button.visibility == View.GONE }
        assertEquals(View.GONE, button.visibility)
    }

    @Test
    fun loginMistakesShowOnTheirField() {
        host.backend.register("anna@example.com", "geheim123", "Anna", "Berger")
        val login = loginScreen()

        // A wrong password and an unknown e-mail each keep the login screen open, with null as the
        // next activity, and put the message on the matching field.
        assertNull(submitLogin(login, "anna@example.com", "falsch"))
        assertEquals("E-mail and password do not match.", error(login, R.id.passwordInputLayout))

        assertNull(submitLogin(login, "ben@example.com", "geheim123"))
        assertEquals("There is no account with this e-mail address.", error(login, R.id.emailInputLayout))
        assertFalse(persister.isLoggedIn())
    }

    @Test
    fun loginFailureOffersRetryThatResendsTheRequest() {
        val login = loginScreen()
        // Saves the stub's port so a new Backend can listen at the address the app already calls.
        // Stopping the stub makes the login request fail.
        val port = host.backend.baseUrl.substringAfterLast(':').toInt()
        host.backend.stop()

        assertNull(submitLogin(login, "anna@example.com", "geheim123"))
        val dialog = host.latestDialog() as AlertDialog
        val retry = dialog.getButton(PlatformDialog.BUTTON_POSITIVE)
        assertEquals("Try again", retry.text.toString())

        // The new backend starts with no accounts, so the user is registered again before the
        // retry.
        val backend = Backend(port).apply { start(); register("anna@example.com", "geheim123", "Anna", "Berger") }
        try {
            retry.performClick()
            assertTrue(host.next(login, timeoutMs = 5_000) is MainScreenActivity)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun forgotPasswordSendsResetAndShowsSuccess() {
        host.backend.register("anna@example.com", "geheim123", "Anna", "Berger")
        val forgot = click(loginScreen(), R.id.forgotPassword)!!
        assertTrue(forgot is ForgotPasswordActivity)

        forgot.findViewById<TextView>(R.id.inputEmail).text = "ben@example.com"
        forgot.findViewById<View>(R.id.forgotPasswordActionButton).performClick()
        // An unknown address is reported in a dialog, unlike the login screen, which uses a field
        // error.
        assertTrue(host.waitFor { host.latestDialog() != null })
        assertTrue(AppHost.texts(host.latestDialog()!!).contains("There is no account with this e-mail address."))
        host.latestDialog()!!.dismiss()

        // The trailing space, together with the recorded reset for the bare address, shows the
        // address is sent trimmed.
        forgot.findViewById<TextView>(R.id.inputEmail).text = "anna@example.com "
        forgot.findViewById<View>(R.id.forgotPasswordActionButton).performClick()
        assertTrue(host.waitFor { forgot.findViewById<View>(R.id.success).visibility == View.VISIBLE })
        assertEquals(listOf("anna@example.com"), host.backend.passwordResets)
    }

    @Test
    fun logoutSignsOutAndClearsUserAndPayments() {
        // Starts as a signed-in user with one active card, so logout has payment state to clear.
        host.signInReturningUser("anna@example.com", "geheim123", "Anna", "Berger")
        host.backend.account("anna@example.com")!!.apply {
            paymentMethods += mapOf("id" to "card-1", "type" to "credit_card")
            activePaymentMethodId = "card-1"
        }
        val main = host.follow(host.launch(), timeoutMs = 5_000)
        assertTrue(main is MainScreenActivity)
        val payments = host.application.appComponent.paymentsInteractor()
        // Waits until the card has loaded, so the later null shows that logout cleared it rather
        // than that it never loaded.
        assertTrue(host.waitFor { payments.getPaymentMethod() != null })

        val next = click(main, R.id.logoutButton)
        assertTrue(next is WelcomeActivity)
        assertTrue(host.backend.requests.any { it.startsWith("DELETE /passenger/v0/id/users/sign_out") })
        assertFalse(persister.isLoggedIn())
        assertNull(payments.getPaymentMethod())
        assertTrue(main.isFinishing)
    }
}
