/*
 * Runs a registration form of four steps (invitation code, personal data, credentials, terms) plus
 * an email-verification-pending state. The injected RegisterPresenter makes the decisions and
 * calls back through the RegisterView methods to switch steps, show errors and open other screens.
 * The activity only toggles visibility, slides layouts, moves focus and reports to setLoading
 * whether the visible step's inputs are complete. Field values are read only on submit.
 * registerPresenter is lateinit, so injectDependencies must have run before onCreate reaches
 * restoreState.
 */
package io.dortatia.connect.userAccount.register.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import app.auth.deeplink.OauthLauncherFactory
import app.userAccount.base.presenter.BaseUserAccountContract
import app.register.di.RegisterComponent
import app.register.di.RegisterModule
import app.register.presenter.RegisterPresenter

import io.reactivex.disposables.CompositeDisposable

import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaActivity
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorActivity
import io.dortatia.connect.utils.buildLinkText
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.slideInFromLeft
import io.dortatia.connect.utils.slideInFromRight
import io.dortatia.connect.utils.slideOutToLeft
import io.dortatia.connect.utils.slideOutToRight
import io.dortatia.connect.utils.underlineText
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseFormActivity(), RegisterView {
    // Assigned by injectDependencies through RegisterComponent; any read before that throws
    // UninitializedPropertyAccessException.
    @Inject
    lateinit var registerPresenter: RegisterPresenter
    private val disposables = CompositeDisposable()

    // Hands the same presenter to the base class under its contract type.
    override val presenter: BaseUserAccountContract
        get() = registerPresenter

    override val layoutResId = R.layout.activity_register
    // A getter rather than a stored value, so it reads the layout's button only when accessed,
    // after the content view exists.
    override val submitButton: SlidingAnimationButton get() = registerActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // intent.extras is null for an intent from createIntent and carries "extraError" for one
        // from createIntentWithError; the presenter receives either case.
        registerPresenter.restoreState(intent.extras)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Only the credentials layout is told to release its subscriptions here; the other form
        // layouts get no such call.
        credentialsFormLayout.releaseSubscriptions()
    }

    override fun initViews() {
        val formLayouts = arrayOf(
            addYourCodeFormLayout,
            personalDataFormLayout,
            credentialsFormLayout
        )
        // Passes three step layouts to the base class; the terms layout is not among them.
        registerFormLayouts(*formLayouts)
        registerFormBackButton.setOnClickListener { onBackButtonClicked() }
        registerFormBackButton.setAccessibilityActionRes(R.string.go_back_action)

        closeEmailVerificationButton.setOnClickListener { onDismissVerificationClicked() }
        closeEmailVerificationButton.setAccessibilityActionRes(R.string.dismiss)
        submitButton.setOnClickListener { onSubmitClicked() }
        resendLinkTextView.setOnClickListener { onResendCodeClicked() }

        // The title resource is formatted with the app name as its argument.
        termsAndConditionsTitleTextView.text =
                getString(R.string.terms_and_conditions_form_title, getString(R.string.app_name))
        termsAndConditionsDescriptionTextView.text =
                getString(R.string.terms_and_conditions_form_description_native)
        termsAndConditionsCheckBox.setOnClickListener { onTermsCheckChanged() }
        privacyCheckBox.setOnClickListener { onPrivacyCheckChanged() }
        // Builds the link text from the link resource, the surrounding sentence resource and the
        // clickable colour.
        termsLinkTextView.text = buildLinkText(
            R.string.terms_and_conditions_in_text,
            R.string.agree_to_terms,
            R.color.text_registration_screens_clickable
        )
        termsLinkTextView.setAccessibilityActionRes(R.string.read_action)
        privacyLinkTextView.text = buildLinkText(
            R.string.privacy_policy,
            R.string.agree_to_privacy,
            R.color.text_registration_screens_clickable
        )
        privacyLinkTextView.setAccessibilityActionRes(R.string.read_action)
        termsLinkTextView.setOnClickListener { onTermsLinkClicked() }
        privacyLinkTextView.setOnClickListener { onPrivacyLinkClicked() }
    }

    override fun injectDependencies() {
        RegisterComponent.builder()
            .applicationComponent(applicationComponent)
            .registerModule(RegisterModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .oauthLauncherFactory(OauthLauncherFactory(this))
            .build()
            .inject(this)
    }

    // Blank errorText is still passed to setError, but only non-blank text is announced, so screen
    // readers never read an empty error.
    override fun showEmailError(errorText: String) {
        emailTextInputLayout.setError(errorText)
        emailEditText.requestFocus()
        if (errorText.isNotBlank()) {
            emailTextInputLayout.announceForAccessibility(errorText)
        }
    }

    override fun showCredentialsError(errorText: String) {
        passwordTextInputLayout.setError(errorText)
        passwordEditText.requestFocus()
        if (errorText.isNotBlank()) {
            passwordTextInputLayout.announceForAccessibility(errorText)
        }
    }

    override fun showInvitationCodeError(errorText: String) {
        invitationCodeTextField.setError(errorText)
        invitationCodeEditText.requestFocus()
        if (errorText.isNotBlank()) {
            invitationCodeTextField.announceForAccessibility(errorText)
        }
    }

    override fun showGeneralError(errorText: String) {
        generalErrorTextView.visibility = View.VISIBLE
        generalErrorTextView.text = errorText
    }

    override fun setRegisterButtonText(textResourceId: Int) {
        submitButton.setText(textResourceId)
    }

    // Hides the back button and terms layout and reveals the resend info; the other step layouts
    // keep their current visibility.
    override fun showVerificationPending() {
        registerFormBackButton.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        resend_email_verification_info.visibility = View.VISIBLE
    }

    override fun showInvitationCodeStep() {
        addYourCodeFormLayout.visibility = View.VISIBLE
        personalDataFormLayout.visibility = View.GONE
        credentialsFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        invitationCodeEditText.requestFocus()
        // Each step method ends this way, so the presenter learns whether the newly shown step's
        // required fields are already filled.
        registerPresenter.setLoading(addYourCodeFormLayout.areRequiredFieldsFilled())
    }

    // Forward move: code layout slides out to the left while personal data slides in.
    override fun showPersonalDataStep() {
        credentialsFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        addYourCodeFormLayout.slideOutToLeft()
        personalDataFormLayout.slideInFromLeft()
        nameEditText.requestFocus()
        registerPresenter.setLoading(personalDataFormLayout.areRequiredFieldsFilled())
    }

    // Backward move from personal data to the code step, sliding the other way.
    override fun showAddYourCodeStep() {
        credentialsFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        addYourCodeFormLayout.slideInFromRight()
        personalDataFormLayout.slideOutToRight()
        invitationCodeEditText.requestFocus()
        registerPresenter.setLoading(addYourCodeFormLayout.areRequiredFieldsFilled())
    }

    // Backward move from credentials to personal data.
    override fun showPersonalDataStepAgain() {
        addYourCodeFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        personalDataFormLayout.slideInFromRight()
        credentialsFormLayout.slideOutToRight()
        nameEditText.requestFocus()
        registerPresenter.setLoading(personalDataFormLayout.areRequiredFieldsFilled())
    }

    // Forward move from personal data to credentials.
    override fun showCredentialsStep() {
        addYourCodeFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        personalDataFormLayout.slideOutToLeft()
        credentialsFormLayout.slideInFromLeft()
        emailEditText.requestFocus()
        registerPresenter.setLoading(credentialsFormLayout.areRequiredFieldsFilled())
    }

    // Backward move from terms to credentials.
    override fun showCredentialsAfterTerms() {
        addYourCodeFormLayout.visibility = View.GONE
        personalDataFormLayout.visibility = View.GONE
        credentialsFormLayout.slideInFromRight()
        termsAndConditionsFormLayout.slideOutToRight()
        emailEditText.requestFocus()
        registerPresenter.setLoading(credentialsFormLayout.areRequiredFieldsFilled())
    }

    override fun showTermsStep() {
        addYourCodeFormLayout.visibility = View.GONE
        personalDataFormLayout.visibility = View.GONE
        // Both boxes are cleared on every entry to this step, so the setLoading call below always
        // receives false here.
        termsAndConditionsCheckBox.isChecked = false
        privacyCheckBox.isChecked = false
        credentialsFormLayout.slideOutToLeft()
        termsAndConditionsFormLayout.slideInFromLeft()
        // The terms step has no text field, so the keyboard is hidden instead of moving focus.
        termsAndConditionsFormLayout.hideKeyboard()
        registerPresenter.setLoading(areAgreementsChecked())
    }

    override fun setInvitationCode(invitationCodeUsedByUser: String) {
        invitationCodeEditText.setText(invitationCodeUsedByUser)
        // Puts the cursor after the inserted code; for "AB12" the selection index is 4.
        invitationCodeEditText.setSelection(invitationCodeEditText.text.length)
    }

    // Makes the resend link visible and underlines its text.
    override fun formatEnteredText() {
        resendLinkTextView.visibility = View.VISIBLE
        // toString() drops any existing spans before underlineText, so repeated calls do not stack
        // formatting.
        resendLinkTextView.text =
                resendLinkTextView.text.toString().underlineText()
    }

    // Jumps straight to personal data without animation, hiding all other step layouts.
    override fun showPersonalDataStepFromCode() {
        addYourCodeFormLayout.visibility = View.GONE
        personalDataFormLayout.visibility = View.VISIBLE
        credentialsFormLayout.visibility = View.GONE
        termsAndConditionsFormLayout.visibility = View.GONE
        nameEditText.requestFocus()
        registerPresenter.setLoading(personalDataFormLayout.areRequiredFieldsFilled())
    }

    override fun hideGeneralError() {
        generalErrorTextView.visibility = View.GONE
    }

    override fun openWebViewScreen(titleResourceId: Int, url: String) {
        startActivity(WebViewScreenActivity.createIntent(this, titleResourceId, url))
    }

    override fun openMainScreen() {
        startActivity(MainScreenActivity.createIntent(this))
    }

    override fun openRaltaLor(url: String) {
        startActivity(RaltaLorActivity.createIntent(this, url))
    }

    override fun openLorvoNia() {
        startActivity(LorvoNiaActivity.createIntent(this))
    }

    // super.onBackPressed is not called, so the presenter alone decides whether back changes step
    // or leaves the screen.
    override fun onBackPressed() = registerPresenter.onBackClicked()

    // All five fields are read at once whatever step is showing; the presenter decides which
    // values apply.
    private fun onSubmitClicked() {
        registerPresenter.submitRegistration(
            invitationCode = invitationCodeEditText.text.toString(),
            name = nameEditText.text.toString(),
            surname = surnameEditText.text.toString(),
            email = emailEditText.text.toString(),
            password = passwordEditText.text.toString()
        )
    }

    // Both checkbox handlers recompute the same combined condition, so either click updates the
    // presenter.
    private fun onTermsCheckChanged() {
        registerPresenter.setLoading(areAgreementsChecked())
    }

    private fun onPrivacyCheckChanged() {
        registerPresenter.setLoading(areAgreementsChecked())
    }

    private fun onTermsLinkClicked() = registerPresenter.openTermsAndConditions()

    private fun onPrivacyLinkClicked() = registerPresenter.openPrivacyPolicy()

    // Resending the code goes through the presenter's next-step handler.
    private fun onResendCodeClicked() = registerPresenter.onNextClicked()

    // The infix and evaluates both operands; the result is true only when both boxes are checked.
    private fun areAgreementsChecked() =
        termsAndConditionsCheckBox.isChecked and privacyCheckBox.isChecked

    private fun onBackButtonClicked() = registerPresenter.onBackClicked()

    // Dismissing the verification notice calls onBack, a different presenter method from the
    // onBackClicked used by the back button.
    private fun onDismissVerificationClicked() = registerPresenter.onBack()

    // Builds the intents that open this screen.
    companion object IntentFactory {
        fun createIntent(context: Context): Intent =
            Intent(context, RegisterActivity::class.java)

        fun createIntentWithError(context: Context, extraError: ErrorViewModel): Intent {
            val intent = Intent(context, RegisterActivity::class.java)
            // The error travels under the "extraError" key and reaches the presenter through
            // restoreState in onCreate.
            intent.putExtra("extraError", extraError)
            return intent
        }
    }
}
