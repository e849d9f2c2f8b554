/*
 * Hosts the account management screens inside a navigation host fragment. The toolbar's up arrow
 * steps back through that host's back stack and closes the activity once the stack has nothing
 * left. A lazily built dependency component is wired with the application component and this
 * activity, then injected into the activity during onCreate. Other screens open it through the
 * companion's intent factory.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import accountmanagement.di.AccountComponent
import accountmanagement.di.AccountManagementComponent
import accountmanagement.di.AccountManagementModule
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import kotlinx.android.synthetic.main.activity_account.*

class AccountManagementActivity : BaseActivity(), AccountManagementView {

    // Built on first access, at the latest by injectDependencies in onCreate, so
    // applicationComponent must be usable by then.
    val accountManagementComponent: AccountManagementComponent by lazy {
        AccountComponent.builder()
            .appComponent(applicationComponent)
            .accountManagementModule(AccountManagementModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
    }

    // Assigned in onCreate from the inflated layout; reading it earlier throws
    // UninitializedPropertyAccessException.
    lateinit var navHostFragment: NavHostFragment

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun injectDependencies() {
        accountManagementComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)

        injectDependencies()
        setupToolbar()

        // The cast throws if the layout has no fragment with this id or it is not a
        // NavHostFragment.
        navHostFragment = supportFragmentManager.findFragmentById(R.id.accountManagementNavHostFragment) as NavHostFragment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Leave the screen when the navigation host has nothing left to go back to
        if(!navHostFragment.getNavController().navigateUp()) {
            finish()
        }

        // Returning true consumes every menu item, so nothing reaches the base class's handling.
        return true
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, AccountManagementActivity::class.java)
        }
    }
}
