/*
 * Screen for signing in through an external provider, built from three panels: a welcome form, an
 * add-your-code form and a terms form. The activity keeps no flow state of its own. Each click is
 * forwarded to the injected presenter, which calls back through the ExternalAuthView methods to
 * slide panels in and out, toggle buttons and texts, or start other activities. Views are looked
 * up by id on every use rather than cached. The presenter is a lateinit field, so it must be
 * injected before onCreate reaches refreshView or any listener fires.
 */
package io.dortatia.connect.userAccount.externalAuth.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import app.ResourceIds
import app.auth.deeplink.OauthLauncherFactory
import app.userAccount.base.presenter.BaseUserAccountContract
import externalauth.di.ExternalAuthComponent
import externalauth.di.ExternalAuthModule
import externalauth.presenter.ExternalAuthPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.userAccount.base.view.UserAccountFormLayout
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorActivity
import io.dortatia.connect.utils.buildLinkText
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.slideInFromLeft
import io.dortatia.connect.utils.slideInFromRight
import io.dortatia.connect.utils.slideOutToLeft
import io.dortatia.connect.utils.slideOutToRight
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import javax.inject.Inject

class ExternalAuthActivity : BaseFormActivity(), ExternalAuthView {

    @Inject
    lateinit var externalAuthPresenter: ExternalAuthPresenter

    override val layoutResId = R.layout.activity_external_auth

    override fun injectDependencies() {
        ExternalAuthComponent.builder()
            .applicationComponent(applicationComponent)
            .externalAuthModule(ExternalAuthModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .oauthLauncherFactory(OauthLauncherFactory(this))
            .build()
            .inject(this)
    }

    override fun initViews() {
        // Only the add-your-code layout is registered, and the showAddYourCode methods later ask
        // it whether its required fields are filled.
        registerFormLayouts(
            findViewById<UserAccountFormLayout>(ResourceIds.addYourCodeFormLayout)
        )

        findViewById<ImageButton>(ResourceIds.externalAuthBackButton).setOnClickListener {
            externalAuthPresenter.onBackClicked()
        }
        findViewById<ImageButton>(ResourceIds.externalAuthBackButton).setAccessibilityActionRes(R.string.go_back_action)
        // Tapping the helper text counts as pressing continue.
        findViewById<TextView>(ResourceIds.helperText).setOnClickListener {
            externalAuthPresenter.onContinueClicked()
        }
        findViewById<Button>(ResourceIds.loginButton).setOnClickListener {
            externalAuthPresenter.startLoginFlow()
        }
        findViewById<Button>(ResourceIds.registerButton).setOnClickListener {
            externalAuthPresenter.startSignupFlow()
        }

        // Sends the raw field text to the presenter, so an empty or whitespace-only code reaches
        // it unchanged.
        submitButton.setOnClickListener {
            externalAuthPresenter.onInvitationCodeEntered(
                findViewById<EditText>(ResourceIds.invitationCodeField).text.toString()
            )
        }

        // Both titles format the app name into their string resources.
        findViewById<TextView>(ResourceIds.externalAuthTitle).text =
            getString(R.string.external_auth_title, getString(R.string.app_name))

        findViewById<TextView>(ResourceIds.termsFormTitle).text =
            getString(R.string.terms_and_conditions_form_title, getString(R.string.app_name))
        findViewById<TextView>(ResourceIds.termsFormDescription).text =
            getString(R.string.terms_and_conditions_form_description_oauth)
        // Each checkbox click recomputes whether both boxes are ticked and passes that to
        // setLoading; for example, ticking terms while privacy is still clear passes false.
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptTos).setOnClickListener {
            externalAuthPresenter.setLoading(areCheckboxesChecked())
        }
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptPrivacy).setOnClickListener {
            externalAuthPresenter.setLoading(areCheckboxesChecked())
        }

        // Both link texts are built from a main string plus a link string in the clickable colour,
        // and each gets a read accessibility action.
        findViewById<TextView>(ResourceIds.termsLinkTextView)
            .setText(
                buildLinkText(
                    linkTextResId = R.string.terms_and_conditions_in_text,
                    mainTextResId = R.string.agree_to_terms,
                    colorRes = R.color.text_registration_screens_clickable
                )
            )
        findViewById<TextView>(ResourceIds.termsLinkTextView).setAccessibilityActionRes(R.string.read_action)
        findViewById<TextView>(ResourceIds.privacyLinkTextView)
            .setText(
                buildLinkText(
                    linkTextResId = R.string.privacy_policy,
                    mainTextResId = R.string.agree_to_privacy,
                    colorRes = R.color.text_registration_screens_clickable
                )
            )
        findViewById<TextView>(ResourceIds.privacyLinkTextView).setAccessibilityActionRes(R.string.read_action)
        findViewById<TextView>(ResourceIds.termsLinkTextView).setOnClickListener {
            externalAuthPresenter.openTermsAndConditions()
        }

        findViewById<TextView>(ResourceIds.privacyLinkTextView).setOnClickListener {
            externalAuthPresenter.openPrivacyPolicy()
        }
    }

    /**
     * The presenter is asked for the screen state on every creation, including recreation with a
     * saved state, which is otherwise ignored here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        externalAuthPresenter.refreshView()
    }

    /**
     * super is not called, so a system back press never closes the activity by itself; the
     * presenter alone decides what back does.
     */
    override fun onBackPressed() {
        externalAuthPresenter.onBackClicked()
    }

    /**
     * Resolved by id on each read rather than stored.
     */
    override val submitButton: SlidingAnimationButton get() = findViewById(ResourceIds.externalAuthActionButton)

    override val presenter: BaseUserAccountContract get() = externalAuthPresenter

    /**
     * Moving back to the welcome panel resets setLoading to false.
     */
    override fun showWelcomeFromTerms() {
        findViewById<View>(ResourceIds.termsAndConditionsFormLayout).slideOutToRight()
        findViewById<View>(ResourceIds.externalAuthWelcomeForm).slideInFromRight()
        externalAuthPresenter.setLoading(false)
    }

    /**
     * Leaving the code form for welcome also resets setLoading to false, whatever was typed.
     */
    override fun showWelcomeFromAddCode() {
        findViewById<View>(ResourceIds.addYourCodeFormLayout).slideOutToRight()
        findViewById<View>(ResourceIds.externalAuthWelcomeForm).slideInFromRight()
        externalAuthPresenter.setLoading(false)
    }

    /**
     * Focus goes to the code field, and setLoading receives whether the code form's required
     * fields are already filled, so text kept from an earlier visit is taken into account.
     */
    override fun showAddYourCodeFromTerms() {
        findViewById<View>(ResourceIds.termsAndConditionsFormLayout).slideOutToLeft()
        findViewById<View>(ResourceIds.addYourCodeFormLayout).slideInFromLeft()
        findViewById<EditText>(ResourceIds.invitationCodeField).requestFocus()
        externalAuthPresenter.setLoading(findViewById<UserAccountFormLayout>(ResourceIds.addYourCodeFormLayout).areRequiredFieldsFilled())
    }

    /**
     * Same as showAddYourCodeFromTerms, but leaving from the welcome form.
     */
    override fun showAddYourCodeFromWelcome() {
        findViewById<View>(ResourceIds.addYourCodeFormLayout).slideInFromLeft()
        findViewById<View>(ResourceIds.externalAuthWelcomeForm).slideOutToLeft()
        findViewById<EditText>(ResourceIds.invitationCodeField).requestFocus()
        externalAuthPresenter.setLoading(findViewById<UserAccountFormLayout>(ResourceIds.addYourCodeFormLayout).areRequiredFieldsFilled())
    }

    override fun showHelperText() {
        findViewById<TextView>(ResourceIds.helperText).visibility = View.VISIBLE
    }

    override fun showRegisterButton() {
        findViewById<Button>(ResourceIds.registerButton).visibility = View.VISIBLE
    }

    override fun hideHelperText() {
        // INVISIBLE rather than GONE, so the hidden text keeps its space and the layout does not
        // shift.
        findViewById<TextView>(ResourceIds.helperText).visibility = View.INVISIBLE
    }

    override fun hideBackButton() {
        // Also INVISIBLE, so the surrounding views keep their positions.
        findViewById<ImageButton>(ResourceIds.externalAuthBackButton).visibility = View.INVISIBLE
    }

    override fun showBackButton() {
        findViewById<ImageButton>(ResourceIds.externalAuthBackButton).visibility = View.VISIBLE
    }

    override fun setLoginButtonText(loginButtonText: String) {
        findViewById<Button>(ResourceIds.loginButton).text = loginButtonText
    }

    override fun setRegisterButtonText(registerButtonText: String) {
        findViewById<Button>(ResourceIds.registerButton).text = registerButtonText
    }

    /**
     * A null disclaimer shows as empty text, because TextView treats null as an empty string.
     */
    override fun setDisclaimerText(disclaimerText: String?) {
        findViewById<TextView>(ResourceIds.disclaimerText).text = disclaimerText
    }

    /**
     * Both checkboxes are cleared so the terms must be accepted again. Setting isChecked in code
     * does not fire their click listeners, so setLoading(false) is called here to match the
     * cleared state.
     */
    override fun showTermsFromAddCode() {
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptTos).isChecked = false
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptPrivacy).isChecked = false
        findViewById<View>(ResourceIds.addYourCodeFormLayout).slideOutToRight()
        findViewById<View>(ResourceIds.termsAndConditionsFormLayout).slideInFromRight()
        externalAuthPresenter.setLoading(false)
    }

    /**
     * Unlike showTermsFromAddCode, this does not call setLoading, so that state is left as it
     * was.
     */
    override fun showTermsFromWelcome() {
        // The checkboxes are cleared here too, so a return to the terms panel always starts with
        // nothing accepted.
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptTos).isChecked = false
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptPrivacy).isChecked = false
        findViewById<View>(ResourceIds.externalAuthWelcomeForm).slideOutToLeft()
        findViewById<View>(ResourceIds.termsAndConditionsFormLayout).slideInFromLeft()
    }

    /**
     * Starts the web view screen with the given title resource and url.
     */
    override fun openWebViewScreen(titleResourceId: Int, url: String) {
        startActivity(WebViewScreenActivity.createIntent(this, titleResourceId, url))
    }

    override fun openMainScreen() {
        startActivity(MainScreenActivity.createIntent(this))
    }

    /**
     * Hands the presenter's auth url to RaltaLorActivity.
     */
    override fun openAuthWebView(url: String) {
        startActivity(RaltaLorActivity.createIntent(this, url))
    }

    /**
     * Infix and does not short-circuit, so both checkboxes are always looked up; the result is
     * true only when both are ticked.
     */
    private fun areCheckboxesChecked(): Boolean =
        findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptTos).isChecked and
            findViewById<AppCompatCheckBox>(ResourceIds.checkboxAcceptPrivacy).isChecked

    companion object Launcher {
        /**
         * Builds an explicit intent for this activity with no extras or data.
         */
        fun newIntent(context: Context?): Intent {
            return Intent(context, ExternalAuthActivity::class.java)
        }
    }
}
