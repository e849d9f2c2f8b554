/*
 * Drives the confirm-deletion screen by showing the stored email in a disclaimer and, on deletion,
 * sending that email with the typed password through the deletion API. A successful call navigates
 * to the deleted screen. The request runs on the io scheduler and reports on the main thread, and
 * an info dialog stays open until either outcome. Each subscription joins the base class's
 * disposables, which onDestroyView clears. Credential errors become an inline wrong-password
 * state, and other errors go to the base handling with a retry that repeats the same call.
 */
package app.account.confirm.presenter

import app.account.deletion.api.AccountDeletionApi
import app.core.common.analytics.AnalyticsSender
import app.auth.storage.UserAccountPersisterHelper
import app.error.presenter.ErrorDialogPresenter
import app.errors.mapper.ErrorMapper
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.dortatia.connect.data.userAccount.login.UserLogin
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view.ConfirmAccountDeletionView
import io.dortatia.connect.utils.addToComposite
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ConfirmDeletionPresenter(
    private val confirmAccountDeletionView: ConfirmAccountDeletionView,
    private val accountManagementInteractor: AccountDeletionApi,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val dialogHelper: DialogManager,
    private val errorMapper: ErrorMapper,
    private val analyticsSender: AnalyticsSender
): ErrorDialogPresenter(dialogHelper), ConfirmDeletionContract {

  override fun onPasswordChanged(password: String) {
    if (password.isEmpty()) {
      confirmAccountDeletionView.showProgress()
    } else {
      confirmAccountDeletionView.hideProgress()
    }
  }

  override fun onDestroyView() {
    // Disposing here stops a pending request from calling the view after the view is gone.
    clearDisposables()
  }

  override fun loadUserData() {
    confirmAccountDeletionView.showDeletionDisclaimer(userAccountPersisterHelper.getEmail())
  }

  /**
   * Only LOGIN_CREDENTIALS is handled on this screen, as a wrong-password message; every other
   * type, together with its retry block, passes to ErrorDialogPresenter.
   */
  override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
    when (errorViewModel.errorType) {
      ErrorTypeEnum.LOGIN_CREDENTIALS -> confirmAccountDeletionView.showIncorrectPassword()
      else -> super.processError(errorViewModel, tryAgainBlock)
    }
  }

  override fun deleteAccount(password: String) {
    analyticsSender.trackAccountDeletionStarted()
    // Both callbacks below dismiss this dialog before they act, so it never outlives the request.
    dialogHelper.showInfoDialog()
    // The request pairs the persisted email with the password the user typed.
    val loginRequest = LoginRequest(UserLogin(userAccountPersisterHelper.getEmail(), password))
    // subscribeOn puts the work on io wherever it sits in the chain, while observeOn brings both
    // callbacks to the main thread for the view calls.
    accountManagementInteractor.postLogin(loginRequest)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe( {
        dialogHelper.dismissDialog()
        confirmAccountDeletionView.navigateToAccountDeleted()
      }, { e ->
        dialogHelper.dismissDialog()
        val error = errorMapper.map(e)
        // A retry calls deleteAccount again with the same password, which sends another start
        // event and opens a new dialog.
        processError(error) {
          deleteAccount(password)
        }
      })
      .addToComposite(getDisposables())
  }
}
