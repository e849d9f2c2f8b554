/*
 * Runs the welcome screen, which offers register, login, guest access and sign-up through external
 * providers. Taps go to the presenter, which answers through the WelcomeView methods to open other
 * screens, reveal hidden views or add provider buttons. onCreate must set the layout before any
 * view lookup and inject before loadProviders, because the presenter is only set by injection. The
 * provider container, the account options group and their separator share visibility state: the
 * separator appears only after both of the first two have been revealed, in either order.
 */
package io.dortatia.connect.userAccount.welcome.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import app.ResourceIds
import app.welcome.di.WelcomeComponent
import app.welcome.di.WelcomeModule
import app.welcome.presenter.WelcomePresenter
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.login.view.LoginActivity
import io.dortatia.connect.userAccount.register.view.RegisterActivity
import javax.inject.Inject
import org.jetbrains.anko.dimen

class WelcomeActivity : BaseActivity(), WelcomeView {

    companion object {
        fun createIntent(context: Context) = Intent(context, WelcomeActivity::class.java)
    }

    /**
     * Assigned by injectDependencies. Reading it before injection throws, so onCreate injects
     * before it calls loadProviders.
     */
    @Inject
    lateinit var welcomePresenter: WelcomePresenter

    private fun setupClickListeners() {
        // Each listener reads welcomePresenter when it is tapped, not when it is attached, so
        // these listeners could be set before injection without failing.
        findViewById<Button>(ResourceIds.registerButton)
            .setOnClickListener {
                welcomePresenter.onRegisterClicked()
            }
        findViewById<Button>(ResourceIds.loginButton)
            .setOnClickListener {
                welcomePresenter.onLoginClicked()
            }
        findViewById<TextView>(ResourceIds.guestContinueText)
            .setOnClickListener {
                welcomePresenter.onGuestContinue()
            }
    }

    private fun injectDependencies() {
        // Links the component to the application-wide component and to a module built around this
        // activity as the view, then fills the @Inject fields.
        WelcomeComponent.builder()
            .applicationComponent(applicationComponent)
            .welcomeModule(WelcomeModule(this))
            .build()
            .inject(this)
    }

    // The separating group is only shown once both the provider buttons and the account options are visible.
    private fun updateGroupVisibility() {
        // Only ever sets the separator to VISIBLE and never hides it, so it stays shown once both
        // views have appeared.
        if (findViewById<LinearLayout>(ResourceIds.providerButtonContainer).visibility == View.VISIBLE &&
            findViewById<Group>(ResourceIds.accountOptionsGroup).visibility == View.VISIBLE) {
            findViewById<Group>(ResourceIds.providerSeparatorGroup).visibility = View.VISIBLE
        }
    }

    override fun navigateToExternalAuth() {
        startActivity(ExternalAuthActivity.newIntent(this))
    }

    override fun navigateToRegister() {
        startActivity(RegisterActivity.createIntent(this))
    }

    /**
     * Whichever of showGroup and showProviderContainer runs second is the one that reveals the
     * separator.
     */
    override fun showGroup() {
        findViewById<Group>(ResourceIds.accountOptionsGroup).visibility = View.VISIBLE
        updateGroupVisibility()
    }

    override fun navigateToMainScreen() {
        startActivity(MainScreenActivity.createIntent(this))
    }

    override fun showProviderContainer() {
        findViewById<LinearLayout>(ResourceIds.providerButtonContainer).visibility = View.VISIBLE
        updateGroupVisibility()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        injectDependencies()
        setupClickListeners()
        welcomePresenter.loadProviders()
    }

    /**
     * Each call appends one more button, so calling it twice with the same name gives two buttons
     * with the same label.
     */
    override fun addProviderButton(providerName: String) {
        // The activity is wrapped in a theme built from the hollow_button style, and 0 is passed
        // as the default style attribute, so the button's look comes from that style.
        val button = Button(ContextThemeWrapper(this, R.style.hollow_button), null, 0)
        button.apply {
            // The cast just below depends on this assignment, because it needs the
            // LinearLayout.LayoutParams created here.
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            (layoutParams as LinearLayout.LayoutParams).setMargins(
                this@WelcomeActivity.dimen(R.dimen.six_and_a_half_column),
                0,
                this@WelcomeActivity.dimen(R.dimen.six_and_a_half_column),
                this@WelcomeActivity.dimen(R.dimen.two_column))
            // The provider name fills the argument of the sign_up_login_with string.
            text = getString(R.string.sign_up_login_with, providerName)
        }
        // The button is added at the end of the container, so buttons appear in the order the
        // calls arrive.
        findViewById<LinearLayout>(ResourceIds.providerButtonContainer).addView(button)
        button.setOnClickListener {
            welcomePresenter.onProviderSelected(providerName)
        }
    }

    override fun navigateToLogin() {
        startActivity(LoginActivity.createIntent(this))
    }
}
