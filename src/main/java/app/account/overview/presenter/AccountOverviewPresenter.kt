/*
 * Fills the account overview with the stored name and email, and sets the delete button's state
 * from booking data. trackAccountView separately sends an analytics event.
 */
package app.account.overview.presenter

import app.core.common.analytics.AnalyticsSender
import app.auth.storage.UserAccountPersisterHelper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.model.UserDataModel
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view.AccountOverviewView

class AccountOverviewPresenter(
  private val accountOverviewView: AccountOverviewView,
  private val userAccountPersisterHelper: UserAccountPersisterHelper,
  private val bookingInteractor: BookingInteractor,
  private val analyticsSender: AnalyticsSender,
): AccountOverviewContract {

  /**
   * A non-dismissible ride disables deletion and any other case enables it, so each load sets the
   * button's state explicitly.
   */
  private fun updateDeleteButton() {
    if (bookingInteractor.hasNonDismissibleRide()) {
      accountOverviewView.disableDeleteButton()
    } else {
      accountOverviewView.enableDeleteButton()
    }
  }

  override fun loadAccountData() {
    // Both values are read from the persister on every call, so a reload shows whatever is
    // currently stored.
    UserDataModel(userAccountPersisterHelper.getFullName(), userAccountPersisterHelper.getEmail()).let {
      accountOverviewView.showUserData(it)
    }
    updateDeleteButton()
  }

  override fun trackAccountView() {
    analyticsSender.sendAccountViewEvent()
  }
}
