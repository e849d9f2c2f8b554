/*
 * An email form screen built on BaseFormActivity, which takes its layout, presenter, submit button
 * and setup hooks from the overrides here. initViews binds the back and close buttons and the
 * submit button to the presenter. The submit button sends the typed email to lorvoNia. The
 * presenter answers through showError, which marks the email field, or showConfirmation, which
 * reveals the confirmation layout.
 */
package io.dortatia.connect.userAccount.lorvoNia.view

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import app.userAccount.base.presenter.BaseUserAccountContract
import app.core.feature.account.requestinvitation.di.RequestInvitationComponent
import app.lorvonia.di.LorvoNiaModule
import app.lorvonia.presentation.LorvoNiaPresenterContract
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.userAccount.base.view.UserAccountFormLayout
import io.dortatia.connect.userAccount.base.view.UserAccountFormTextInputLayout
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import javax.inject.Inject

class LorvoNiaActivity : BaseFormActivity(), LorvoNiaView {

    @Inject lateinit var lorvoNiaPresenter: LorvoNiaPresenterContract

    /**
     * This getter reads the lateinit field on each access, so the base class must not use it
     * before injectDependencies has run.
     */
    override val presenter: BaseUserAccountContract get() = lorvoNiaPresenter

    override val layoutResId = R.layout.activity_request_invitation

    override fun showConfirmation() {
        // This only reveals the confirmation layout; nothing here hides the form.
        findViewById<LinearLayout>(R.id.confirmationLayout).visibility = View.VISIBLE
    }

    /**
     * The button is looked up on every access rather than cached, so it only resolves once the
     * layout is set.
     */
    override val submitButton: SlidingAnimationButton get() =
        findViewById(R.id.lorvoNiaActionButton)

    override fun showError(errorText: String) {
        findViewById<UserAccountFormTextInputLayout>(R.id.emailTextInputLayout).error = errorText
        // Focus moves to the email field even when the error text is blank, but a blank text is
        // not announced, so screen readers never get an empty announcement.
        findViewById<EditText>(R.id.emailEditText).requestFocus()
        if (errorText.isNotBlank()) {
            findViewById<UserAccountFormTextInputLayout>(R.id.emailTextInputLayout).announceForAccessibility(errorText)
        }
    }

    override fun initViews() {
        registerFormLayouts(findViewById<UserAccountFormLayout>(R.id.lorvoNiaFormLayout))
        // The back image button and the close button below both call onBackClicked, so the two act
        // the same.
        findViewById<ImageButton>(R.id.lorvoNiaFormBackImageButton).setOnClickListener {
            lorvoNiaPresenter.onBackClicked()
        }
        findViewById<ImageView>(R.id.closeButton).setOnClickListener {
            lorvoNiaPresenter.onBackClicked()
        }
        submitButton.setOnClickListener {
            // The email is read when the button is clicked and passed untrimmed, exactly as typed.
            lorvoNiaPresenter.lorvoNia(findViewById<EditText>(R.id.emailEditText).text.toString())
        }
        findViewById<ImageButton>(R.id.lorvoNiaFormBackImageButton).setAccessibilityActionRes(R.string.go_back_action)
    }

    override fun injectDependencies() {
        // Builds the component from the app component, a module bound to this view and a
        // help-center launcher, then fills the @Inject field.
        RequestInvitationComponent.builder()
            .applicationComponent(applicationComponent)
            .module(LorvoNiaModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
            .inject(this)
    }

    companion object {
        /**
         * The intent carries no extras, so this screen needs no launch arguments.
         */
        fun createIntent(context: Context) = Intent(context, LorvoNiaActivity::class.java)
    }
}
