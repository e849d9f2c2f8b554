/*
 * Declares what the account overview view asks its presenter to do.
 */
package app.account.overview.presenter

interface AccountOverviewContract {
  fun loadAccountData()
  fun trackAccountView()
}
