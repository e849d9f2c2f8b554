/*
 * Asks the user to re-enter their password before deleting the account. After injection on attach,
 * onViewCreated wires the listeners and asks the presenter for user data, which comes back through
 * showDeletionDisclaimer. Each password edit is streamed through a text watcher, clears any shown
 * error, and is forwarded to the presenter. Tapping delete sends the field's current text to
 * deleteAccount. The presenter then drives progress, the incorrect-password error or navigation to
 * the deleted screen, and it is told whenever the view is destroyed.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.findNavController
import io.dortatia.connect.base.ui.BaseFragment
import io.dortatia.connect.freyung.R
import app.account.confirm.view.ConfirmAccountDeletionComponent
import app.account.confirm.view.ConfirmDeletionBinder
import app.account.confirm.presenter.ConfirmDeletionContract
import io.dortatia.connect.userAccount.base.view.UserAccountFormTextInputLayout
import io.dortatia.connect.utils.addToComposite
import io.dortatia.connect.utils.formatWithStyle
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import io.dortatia.connect.utils.ui.TextChangeWatcher
import javax.inject.Inject

class ConfirmAccountDeletionFragment :
    BaseFragment(),
    ConfirmAccountDeletionView {

    @Inject
    lateinit var confirmAccountDeletionPresenter: ConfirmDeletionContract

    /**
     * Created with the fragment, not the view, so it outlives view recreation; each onViewCreated
     * attaches it to the new EditText.
     */
    private val reactiveTextWatcher: TextChangeWatcher = TextChangeWatcher()

    private fun injectDependencies() {
        ConfirmAccountDeletionComponent.builder()
            .accountManagementComponent(accountManagementOf())
            .confirmDeletionBinder(ConfirmDeletionBinder(this))
            .build()
            .injectConfirmDeletion(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection has to happen before onViewCreated, which uses the presenter straight away.
        injectDependencies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        R.layout.fragment_confirm_account_deletion_screen,
        container,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        confirmAccountDeletionPresenter.loadUserData()
        (activity as AppCompatActivity).supportActionBar
            ?.setTitle(getString(R.string.delete_account))
    }

    /**
     * Fills the disclaimer string with the user's email through formatWithStyle.
     */
    override fun showDeletionDisclaimer(userEmail: String) = with(requireView().findViewById<TextView>(R.id.deletionDisclaimerTextView)) {
        this.text = getString(R.string.deletion_disclaimer)
            .formatWithStyle(2, userEmail)
    }

    private fun setupListeners() {
        requireView().findViewById<EditText>(R.id.confirm_password_edit_text)
            .addTextChangedListener(reactiveTextWatcher)
        // The subscription goes into disposables, inherited from BaseFragment, rather than being
        // held here.
        reactiveTextWatcher.getTextChanges()
            .subscribe { onPasswordTextChanged(it) }
            .addToComposite(disposables)

        requireView().findViewById<SlidingAnimationButton>(R.id.delete_account_button)
            .setOnClickListener {
                // Reads the field at tap time rather than the last streamed value, so the request
                // carries exactly what is on screen.
                confirmAccountDeletionPresenter
                    .deleteAccount(
                        requireView().findViewById<EditText>(R.id.confirm_password_edit_text)
                            .text.toString()
                    )
            }
    }

    private fun onPasswordTextChanged(text: String) {
        // Any edit removes an earlier incorrect-password error before the presenter sees the new
        // text.
        requireView().findViewById<UserAccountFormTextInputLayout>(R.id.passwordEditTextInputLayout).clearError()
        confirmAccountDeletionPresenter.onPasswordChanged(text)
    }

    override fun showIncorrectPassword() {
        // Sets the error and moves focus to the password field so the user can type it again.
        with(requireView().findViewById<UserAccountFormTextInputLayout>(R.id.passwordEditTextInputLayout)) {
            this.error = getString(R.string.incorrect_password)
            this.requestFocus()
        }
    }

    override fun showProgress() {
        // Progress is shown only by hiding the delete button; hideProgress shows it again.
        requireView().findViewById<SlidingAnimationButton>(R.id.delete_account_button)
            .hide()
    }

    override fun hideProgress() {
        requireView().findViewById<SlidingAnimationButton>(R.id.delete_account_button)
            .show()
    }

    override fun navigateToAccountDeleted() {
        // Leaving this screen destroys its view, and onDestroyView releases the presenter.
        findNavController().navigate(R.id.action_account_deletion_confirmed)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs whenever the view is torn down, including navigation away and configuration
        // changes.
        confirmAccountDeletionPresenter.onDestroyView()
    }
}
