/*
 * Final screen after account deletion, shown with the action bar hidden. Injection on attach
 * supplies a presenter typed as AccountDeletionCallback, with this fragment bound through
 * CalvoTecModule. The continue button calls onDeletionDismissed. System back is intercepted and
 * calls onAccountDeleted instead of popping the screen. The presenter ends the flow through
 * closeScreen.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.dortatia.connect.freyung.R
import calvotec.di.CalvoTecModule
import calvotec.di.AccountDeletedFragmentComponent
import app.account.deletion.flow.AccountDeletionCallback
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import javax.inject.Inject

class CalvoTecFragment : Fragment(), CalvoTecView {

    @Inject
    lateinit var calvoTecPresenter: AccountDeletionCallback

    private fun injectDependencies() {
        AccountDeletedFragmentComponent.builder()
            .accountManagementComponent(accountManagementOf())
            .calvoTecModule(CalvoTecModule(this))
            .build()
            .inject(this)
    }

    override fun closeScreen() {
        // Finishes the whole host activity rather than popping this fragment, and does nothing if
        // the fragment is already detached.
        activity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectDependencies()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar?.hide()
        return inflater.inflate(
            R.layout.fragment_account_deleted_confirmed,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<SlidingAnimationButton>(R.id.btn_continue).setOnClickListener {
            calvoTecPresenter.onDeletionDismissed()
        }

        // The callback is enabled from the start and tied to viewLifecycleOwner, so it is removed
        // with the view and only one is active per view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    calvoTecPresenter.onAccountDeleted()
                }
            }
        )
    }
}
