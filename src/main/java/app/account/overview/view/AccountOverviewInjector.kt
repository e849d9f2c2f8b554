/*
 * Declares the single method that injects dependencies into AccountOverviewFragment.
 */
package app.account.overview.view

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewFragment

interface AccountOverviewInjector {
    fun injectAccountOverview(fragment: AccountOverviewFragment)
}
