/*
 * Launches an external OAuth authorization flow for a URL off the main thread, with an info dialog
 * shown while it runs and failures turned into error dialogs. Subclasses call
 * performOAuthAuthorizationRequest. Its subscription is registered with addDisposable, so
 * onDestroy disposes it if the screen goes away first.
 */
package app.userAccount.base.presenter

import android.content.ActivityNotFoundException
import android.content.res.Resources
import app.errors.mapper.ErrorMapper
import app.auth.storage.OauthLauncher
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.base.view.UserAccountView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class OAuthPresenter(
    baseUserAccountView: UserAccountView,
    private val oAuthHelper: OauthLauncher,
    private val resources: Resources,
    private val errorMapper: ErrorMapper,
    private val dialogHelper: DialogManager
) : BaseUserAccountPresenter(baseUserAccountView, dialogHelper) {

    protected fun performOAuthAuthorizationRequest(url: String) {
        // The info dialog is dismissed on both the success path and the error path below.
        dialogHelper.showInfoDialog()
        val disposable = Observable.just(Unit)
            .doOnNext {
                // Because the launch runs inside doOnNext, an exception it throws reaches the
                // error handler instead of escaping the subscription.
                oAuthHelper.launchOauthFlow(url)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialogHelper.dismissDialog()
            }, { error ->
                dialogHelper.dismissDialog()
                // Android throws this when no app can handle the launch, so a no-browser message
                // is shown instead of the mapped error.
                if (error is ActivityNotFoundException) {
                    val title = resources.getString(R.string.no_browser_app_error_title)
                    val description =
                        resources.getString(R.string.no_browser_app_error_message)
                    showTitledDialog(title, description)
                } else {
                    val errorViewModel = errorMapper.map(error)
                    // The retry block re-runs the whole request, including showing the info dialog
                    // again.
                    processError(errorViewModel) { performOAuthAuthorizationRequest(url) }
                }
            })

        addDisposable(disposable)
    }
}
