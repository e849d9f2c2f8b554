/*
 * Returns the overview view it was built with and narrows AccountOverviewPresenter to
 * AccountOverviewContract, so callers see the presenter only through its contract.
 */
package app.account.overview.view

import app.account.overview.presenter.AccountOverviewContract
import app.account.overview.presenter.AccountOverviewPresenter
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewView

class AccountOverviewBinder(private val accountOverviewView: AccountOverviewView) {

  fun provideAccountOverviewView(): AccountOverviewView = accountOverviewView

  // Exposes the presenter through its contract.
  fun toPresenter(accountOverviewPresenter: AccountOverviewPresenter): AccountOverviewContract = accountOverviewPresenter
}
