/*
 * Sends an invitation request for an email address and reports the outcome to the view. lorvoNia
 * wraps the email in a request and starts the call, which shows an info dialog, runs on the IO
 * scheduler and delivers its result on the main thread. Success dismisses the dialog and shows a
 * confirmation. Failure maps the error and either shows an email error on the view or passes it to
 * the base error handling along with a retry.
 */
package app.lorvonia.presentation

import app.errors.mapper.ErrorMapper
import app.userAccount.base.presenter.BaseUserAccountPresenter
import app.auth.repository.UserAccountRepository
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

/**
 * Presenter class for the request invitation feature.
 */
class LorvoNiaPresenter @Inject constructor(
  private val lorvoNiaView: LorvoNiaView,
  private val userAccountInteractor: UserAccountRepository,
  private val errorMapper: ErrorMapper,
  private val dialogHelper: DialogManager
) : BaseUserAccountPresenter(lorvoNiaView, dialogHelper), LorvoNiaPresenterContract {

  /**
   * Each call, retries included, adds a new subscription to the base presenter's disposables.
   */
  private fun sendLorvoNia(request: LorvoNiaRequest) {
    dialogHelper.showInfoDialog()
    // subscribeOn moves the request to IO even though it comes after observeOn, and the callbacks
    // still run on the main thread.
    val disposable = userAccountInteractor
      .lorvoNia(request)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeOn(Schedulers.io())
      .subscribe(
        { onLorvoNiaSuccess() },
        { onLorvoNiaError(request, it) }
      )
    addDisposable(disposable)
  }

  private fun onLorvoNiaSuccess() {
    dialogHelper.dismissDialog()
    lorvoNiaView.hideButtonLoading()
    lorvoNiaView.showConfirmation()
  }

  private fun onLorvoNiaError(request: LorvoNiaRequest, error: Throwable) {
    dialogHelper.dismissDialog()
    val errorViewModel = errorMapper.map(error)
    // The retry block captures the original request, so a retry resends the same email.
    processError(errorViewModel) { sendLorvoNia(request) }
  }

  override fun lorvoNia(email: String) {
    sendLorvoNia(LorvoNiaRequest(email))
  }

  override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
    when (errorViewModel.errorType) {
      // Email errors are shown on the view and never offer a retry. All other types go to the base
      // handling.
      ErrorTypeEnum.REQUEST_INVITATION_EMAIL -> lorvoNiaView.showError(errorViewModel.description)
      else -> super.processError(errorViewModel, tryAgainBlock)
    }
  }
}
