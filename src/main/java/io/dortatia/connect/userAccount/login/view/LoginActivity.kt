/*
 * Drives the login form: Dagger supplies a presenter built with this activity as its LoginView,
 * and initViews forwards submit, forgot-password and back taps to it. The presenter reports back
 * through the two error methods or the two navigation methods, which start the main screen or
 * ForgotPasswordActivity. The overridden properties give the base form activity its layout, submit
 * button and presenter.
 */
package io.dortatia.connect.userAccount.login.view

import android.content.Context
import android.content.Intent
import app.userAccount.base.presenter.BaseUserAccountContract
import app.core.features.userAccount.login.di.DaggerLoginComponent
import app.login.di.LoginModule
import app.login.presenter.LoginPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import io.dortatia.connect.utils.underlineText
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseFormActivity(), LoginView {

    companion object {
        fun createIntent(context: Context): Intent =
                Intent(context, LoginActivity::class.java)
    }

    @Inject lateinit var loginPresenter: LoginPresenter

    override val submitButton: SlidingAnimationButton get() = loginActionButton

    override val layoutResId: Int = R.layout.activity_login

    override val presenter: BaseUserAccountContract get() = loginPresenter

    // With the interface default of a single space, the field is marked and focused but nothing is
    // announced.
    override fun showEmailError(errorText: String) {
        emailInputLayout.error = errorText
        emailInputLayout.requestFocus()
        // Only non-blank errors are read out by accessibility services
        if (errorText.isNotBlank()) {
            emailInputLayout.announceForAccessibility(errorText)
        }
    }

    override fun showPasswordError(errorText: String) {
        passwordInputLayout.error = errorText
        passwordInputLayout.requestFocus()
        if (errorText.isNotBlank()) {
            passwordInputLayout.announceForAccessibility(errorText)
        }
    }

    override fun initViews() {
        registerFormLayouts(loginFormLayout)

        submitButton.setOnClickListener {
            // Both values come from the input layouts at tap time and go to the presenter
            // unchecked.
            val email = emailInputLayout.text
            val password = passwordInputLayout.text
            loginPresenter.login(email, password)
        }

        forgotPassword.setOnClickListener {
            loginPresenter.onForgotPasswordClicked()
        }

        loginFormBackButton.setOnClickListener {
            loginPresenter.onBackClicked()
        }

        // Re-sets the label to an underlined version of the text it already holds.
        forgotPassword.text = forgotPassword.text.toString().underlineText()
        loginFormBackButton.setAccessibilityActionRes(R.string.go_back_action)
    }

    override fun injectDependencies() {
        // Same wiring as the forgot-password screen: the module gets this activity as the view,
        // and the help-center factory also receives the activity.
        DaggerLoginComponent.builder()
                .applicationComponent(applicationComponent)
                .loginModule(LoginModule(this))
                .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
                .build()
                .inject(this)
    }

    // Starts the main screen without finishing this activity, so login stays on the back stack
    // unless something else finishes it.
    override fun openMainScreen() {
        startActivity(MainScreenActivity.createIntent(this))
    }

    override fun openForgotPassword() {
        startActivity(ForgotPasswordActivity.createIntent(this))
    }
}
