/*
 * Declares what the confirm-deletion view can ask its presenter to do.
 */
package app.account.confirm.presenter

interface ConfirmDeletionContract {
  fun onPasswordChanged(password: String)
  fun onDestroyView()
  fun loadUserData()
  fun deleteAccount(password: String)
}
