/*
 * Shows a password-reset request form and, once the presenter reports success, a confirmation
 * panel in its place. Dagger injects a presenter built with this activity as its view, and the
 * overridden properties give the base form activity its layout, submit button and presenter.
 * initViews sends back, close and submit taps to that presenter, which answers through
 * showSuccess.
 */
package io.dortatia.connect.userAccount.forgotPassword.view

import android.content.Context
import android.content.Intent
import android.view.View
import app.userAccount.base.presenter.BaseUserAccountContract
import forgotpassword.di.DaggerForgotPasswordComponent
import forgotpassword.di.ForgotPasswordModule
import forgotpassword.presenter.ForgotPasswordPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseFormActivity(), ForgotPasswordView {

    companion object {
        /**
         * Plain explicit intent with no extras; LoginActivity opens this screen through it.
         */
        fun createIntent(context: Context): Intent =
                Intent(context, ForgotPasswordActivity::class.java)
    }

    // Set by inject(this) in injectDependencies; reading it, or presenter, before then throws
    // because the property is lateinit.
    @Inject
    lateinit var forgotPasswordPresenter: ForgotPasswordPresenter

    override val submitButton: SlidingAnimationButton get() = forgotPasswordActionButton

    override val layoutResId: Int = R.layout.activity_forgot_password

    override val presenter: BaseUserAccountContract get() = forgotPasswordPresenter

    // Hides the back arrow along with the form, so the close image in the success panel is the
    // only way out, and it also calls onBackClicked.
    override fun showSuccess() {
        success.visibility = View.VISIBLE
        forgotPasswordFormLayout.visibility = View.GONE
        forgotPasswordFormBackImageView.visibility = View.GONE
    }

    override fun initViews() {
        registerFormLayouts(forgotPasswordFormLayout)

        forgotPasswordFormBackImageView.setOnClickListener { forgotPasswordPresenter.onBackClicked() }
        closeForgotPasswordSuccessImageView.setOnClickListener { forgotPasswordPresenter.onBackClicked() }

        submitButton.setOnClickListener {
            // The email is read at tap time and passed untrimmed, so any checking is left to the
            // presenter.
            val email = inputEmail.text.toString()
            forgotPasswordPresenter.sendForgotPassword(email)
        }

        forgotPasswordFormBackImageView.setAccessibilityActionRes(R.string.go_back_action)
        closeForgotPasswordSuccessImageView.setAccessibilityActionRes(R.string.dismiss)
    }

    override fun injectDependencies() {
        DaggerForgotPasswordComponent.builder()
                .applicationComponent(applicationComponent)
                .forgotPasswordModule(ForgotPasswordModule(this))
                .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
                .build()
                .inject(this)
    }

}
