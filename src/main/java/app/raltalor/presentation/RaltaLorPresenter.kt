/*
 * Drives a web-view login screen. It shows the web view and evaluates the provider's JavaScript,
 * then turns a payload passed in from the page into a login call. The payload is parsed as JSON
 * and sent with the current provider name on the IO scheduler, and results arrive on the main
 * thread. A user with a confirmed email goes to the main screen; otherwise a non-cancelable
 * verification dialog must be confirmed first. Subscriptions are collected as they are made and
 * cleared in onDestroy.
 */
package app.raltalor.presentation

import android.content.res.Resources
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.error.presenter.ErrorDialogPresenter
import app.auth.repository.UserAccountRepository
import com.google.gson.JsonParser
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RaltaLorPresenter @Inject constructor(
  private val raltaLorView: RaltaLorView,
  private val backendConfigurationInteractor: ConnectSession,
  private val userAccountInteractor: UserAccountRepository,
  private val resources: Resources,
  private val errorMapper: ErrorMapper,
  private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), RaltaLorContract {

  // Skips both a null value and the literal "null" string
  private fun String?.ifNotNull(block: (String) -> Unit) {
    // Comparing with the text null keeps a payload of "null" from being parsed and sent as a
    // login. In both cases the method returns without showing any dialog.
    if (this != null && this != "null") {
      block(this)
    }
  }

  private fun showEmailVerificationDialog() {
    val title = resources.getString(R.string.email_verification_title)
    val description = resources.getString(R.string.email_verification_message)
    // The dialog's event stream is subscribed here and its events go to
    // onEmailVerificationDialogEvent. The subscription is tracked, so onDestroy clears it.
    val disposable = dialogHelper.showOneButtonDialog(
      title = title,
      description = description,
      imageId = R.drawable.graphic_verify_email,
      cancelable = false
    )
      .subscribe { onEmailVerificationDialogEvent(it) }
    addDisposable(disposable)
  }

  private fun onEmailVerificationDialogEvent(dialogEvent: DialogEvent) {
    // Only the positive button opens the main screen; any other event leaves the screen as it is.
    if (dialogEvent == DialogEvent.POSITIVE) {
      raltaLorView.openMainScreen()
    }
  }

  override fun handleWebViewPayload(payload: String?) {
    // The block ignores its argument and uses payload itself, which the check has already shown to
    // be usable.
    payload.ifNotNull { _ ->
      dialogHelper.showInfoDialog()
      val providerName = backendConfigurationInteractor.getCurrentProviderName()
      val payloadAsJson = JsonParser.parseString(payload)
      val disposable = userAccountInteractor
        .webViewLogin(payloadAsJson, providerName)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          { user: User ->
            dialogHelper.dismissDialog()
            // confirmedEmail picks the destination. True goes straight to the main screen; false
            // shows the verification dialog first.
            if (user.confirmedEmail) {
              raltaLorView.openMainScreen()
            } else {
              showEmailVerificationDialog()
            }
          },
          { e: Throwable ->
            dialogHelper.dismissDialog()
            val errorViewModel = errorMapper.map(e)
            // A retry repeats the whole handling with the same payload, so it reads the provider
            // name again and parses the payload again.
            processError(errorViewModel) { handleWebViewPayload(payload) }
          }
        )
      addDisposable(disposable)
    }
  }

  override fun onDestroy() {
    clearDisposables()
  }

  override fun onBackPressed(canGoBack: Boolean) {
    // canGoBack comes from the caller, so web-view history is walked back before the screen is
    // closed.
    if (canGoBack) {
      raltaLorView.goBack()
    } else {
      raltaLorView.closeScreen()
    }
  }

  /**
   * Overrides the base handler. Positive or cancel finishes the activity, and any other event is
   * ignored.
   */
  override fun handleDialogEvent(dialogEvent: DialogEvent) {
    when (dialogEvent) {
      DialogEvent.POSITIVE, DialogEvent.CANCEL -> dialogHelper.finishActivity()
      else -> {
        // do nothing for other types of events
      }
    }
  }

  override fun loadAuthPage() {
    raltaLorView.showWebView()
    // With no provider JavaScript the web view is still shown, but no script is evaluated.
    backendConfigurationInteractor.providerJavascript?.let { javascriptString ->
      raltaLorView.evaluateJavascript(javascriptString)
    }
  }

  override fun loadUrl(url: String?) {
    // A null url is ignored and nothing is loaded.
    url?.let {
      raltaLorView.loadUrl(it)
    }
  }
}
