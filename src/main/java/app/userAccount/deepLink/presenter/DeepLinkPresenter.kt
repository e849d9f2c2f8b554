/*
 * Handles an incoming deep link. A URI whose authority is oauth triggers a backend OAuth login
 * built from its provider and code parameters, and anything else, null included, opens the main
 * screen. The login runs on the io scheduler, delivers its result on the main thread and shows an
 * info dialog meanwhile. Errors go through processError, which this class overrides to send
 * invitation-code errors to registration. Its own one-button error dialogs finish the activity.
 * Every subscription is registered with addDisposable.
 */
package app.userAccount.deepLink.presenter

import android.content.res.Resources
import android.net.Uri
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.auth.repository.UserAccountRepository
import app.userAccount.base.presenter.BaseUserAccountPresenter
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DeepLinkPresenter @Inject constructor(
        private val deepLinkView: DeepLinkView,
        private val userAccountInteractor: UserAccountRepository,
        private val backendConfigurationInteractor: ConnectSession,
        private val resources: Resources,
        private val errorMapper: ErrorMapper,
        private val dialogHelper: DialogManager
) : BaseUserAccountPresenter(deepLinkView, dialogHelper), DeepLinkContract {

    private fun isOAuthUri(uri: Uri): Boolean {
        // Only the authority is compared, so the scheme and path do not matter, and a null
        // authority never matches.
        return "oauth" == uri.authority
    }

    private fun performOAuthLogin(uri: Uri) {
        val provider = uri.getQueryParameter("provider")
        val code = uri.getQueryParameter("code")
        val redirectUri = backendConfigurationInteractor.getRedirectUri()
        // All three values must be present and the code must be non-empty. A missing provider,
        // missing redirect URI or empty code falls through to the generic error dialog, which
        // finishes the activity on either button.
        if (provider != null && redirectUri != null && code != null && !code.isEmpty()) {
            // These are read from the session on every attempt, so a retry sends their current
            // values.
            val loginState = backendConfigurationInteractor.loginState
            val pendingRedirect = backendConfigurationInteractor.pendingRedirect
            dialogHelper.showInfoDialog()
            val disposable = userAccountInteractor
                    .oauthLogin(provider, code, redirectUri, loginState, pendingRedirect)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ user ->
                        dialogHelper.dismissDialog()
                        // An unconfirmed email still leads to the main screen, but only after the
                        // user confirms the verification dialog.
                        if (user.confirmedEmail) {
                            deepLinkView.openMainScreen()
                        } else {
                            showEmailVerificationDialog()
                        }
                    }, { throwable ->
                        dialogHelper.dismissDialog()
                        val errorViewModel = errorMapper.map(throwable)
                        // Retrying re-enters performOAuthLogin with the same URI, so the query
                        // parameters and the redirect URI are read again.
                        processError(errorViewModel) { performOAuthLogin(uri) }
                    })
            addDisposable(disposable)
        } else {
            val errorViewModel = errorMapper.getGenericError()
            addDisposable(showErrorDialog(errorViewModel))
        }
    }

    private fun showEmailVerificationDialog() {
        val title = resources.getString(R.string.email_verification_title)
        val description = resources.getString(R.string.email_verification_message)
        val disposable = dialogHelper.showOneButtonDialog(
                title = title,
                description = description,
                imageId = R.drawable.graphic_verify_email,
                cancelable = false
        ).subscribe { event ->
            when (event) {
                DialogEvent.POSITIVE -> deepLinkView.openMainScreen()
                else -> {
                }
            }
        }
        addDisposable(disposable)
    }

    private fun showErrorDialog(errorViewModel: ErrorViewModel): Disposable {
        val disposable = dialogHelper.showOneButtonDialog(
                title = errorViewModel.title,
                description = errorViewModel.description
        ).subscribe({ event ->
            when (event) {
                // Confirming and cancelling both end the activity, so any error shown here leaves
                // the deep link screen.
                DialogEvent.POSITIVE -> {
                    dialogHelper.finishActivity()
                }
                DialogEvent.CANCEL -> {
                    dialogHelper.finishActivity()
                }
                else -> {
                }
            }
        })

        return disposable
    }

    /**
     * Image errors are routed to showErrorDialog, so they also finish the activity on either
     * button.
     */
    override fun showImageError(errorViewModel: ErrorViewModel, imageId: Int): Disposable {
        return showErrorDialog(errorViewModel)
    }

    override fun showNoInternetError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit): Disposable {
        val disposable = dialogHelper
                .showOneButtonDialog(
                        title = errorViewModel.title,
                        description = errorViewModel.description,
                        imageId = R.drawable.graphic_no_internet_connection,
                        positiveButtonTextId = R.string.try_again
                )
                .subscribe { event ->
                    when (event) {
                        // Try again runs the caller's block, for example performOAuthLogin with
                        // the same URI, while cancelling finishes the activity.
                        DialogEvent.POSITIVE -> {
                            tryAgainBlock()
                        }
                        DialogEvent.CANCEL -> {
                            dialogHelper.finishActivity()
                        }
                        else -> {
                        }
                    }
                }

        return disposable
    }

    override fun handleDeepLink(uri: Uri?) {
        // A null URI and a URI without the oauth authority are both treated as a plain app launch.
        if (uri != null && isOAuthUri(uri)) {
            performOAuthLogin(uri)
        } else {
            deepLinkView.openMainScreen()
        }
    }

    override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
        when (errorViewModel.errorType) {
            // An invitation-code error opens registration with the error model and then closes
            // this screen. Every other error type is left to the inherited handling.
            ErrorTypeEnum.REGISTER_INVITATION_CODE -> {
                deepLinkView.openRegisterScreen(errorViewModel)
                deepLinkView.closeScreen()
            }
            else -> super.processError(errorViewModel, tryAgainBlock)
        }
    }
}
