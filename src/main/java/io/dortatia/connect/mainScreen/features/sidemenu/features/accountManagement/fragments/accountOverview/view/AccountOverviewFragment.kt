/*
 * Shows the account's name and email and switches the delete-account button on or off. On attach,
 * a component injects the presenter and binds this fragment to it as the view. Once the view
 * exists, the fragment asks the presenter to load data. The presenter answers through showUserData
 * and the enable or disable callbacks. Tapping delete sends a tracking call to the presenter, then
 * navigates to the confirmation destination.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import io.dortatia.connect.freyung.R
import app.account.overview.view.AccountOverviewBinder
import app.account.overview.view.AccountOverviewFragmentComponent
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.model.UserDataModel
import app.account.overview.presenter.AccountOverviewContract
import javax.inject.Inject

class AccountOverviewFragment : Fragment(), AccountOverviewView {

    /**
     * Set in onAttach by injectDependencies; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var accountOverviewPresenter: AccountOverviewContract

    private fun injectDependencies() {
        AccountOverviewFragmentComponent.builder()
            .accountManagementComponent(accountManagementOf())
            .accountOverviewBinder(AccountOverviewBinder(this))
            .build()
            .injectAccountOverview(this)
    }

    /**
     * This is a presenter callback: requireView throws IllegalStateException if it arrives while
     * no view exists, so it must come between onViewCreated and onDestroyView.
     */
    override fun showUserData(userDataModel: UserDataModel) {
        requireView().findViewById<TextView>(R.id.nameTextView).text = userDataModel.name
        requireView().findViewById<TextView>(R.id.emailTextView).text = userDataModel.email
    }

    override fun disableDeleteButton() = setDeleteButtonEnabled(isEnabled = false)

    override fun enableDeleteButton() = setDeleteButtonEnabled(isEnabled = true)

    // The open rides warning is shown while deletion is not possible
    private fun setDeleteButtonEnabled(isEnabled: Boolean) {
        // For example, false disables the button and makes the warning VISIBLE, while true enables
        // it and sets the warning GONE, so the warning then takes no layout space.
        requireView().findViewById<MaterialButton>(R.id.delete_my_account_button).isEnabled = isEnabled
        requireView().findViewById<View>(R.id.accountDeletionOpenRidesWarning).visibility =
            if (isEnabled.not()) View.VISIBLE else View.GONE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectDependencies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_account_overview, container, false)

    /**
     * The host activity must be an AppCompatActivity, or the cast below throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDeleteButton()
        (activity as AppCompatActivity).supportActionBar
            ?.setTitle(getString(R.string.account))
    }

    private fun setupDeleteButton() {
        // The data load starts here despite the method's name, so it runs again each time the view
        // is recreated.
        accountOverviewPresenter.loadAccountData()
        requireView().findViewById<MaterialButton>(R.id.delete_my_account_button).setOnClickListener {
            accountOverviewPresenter.trackAccountView()
            findNavController().navigate(R.id.action_confirm_account_deletion)
        }
    }
}
