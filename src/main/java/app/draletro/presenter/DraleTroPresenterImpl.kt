/*
 * Drives a screen that loads a URL from its launch intent and refreshes the user's data before
 * closing. getUpdatedUserData shows a dialog, fetches on the io scheduler and handles the result
 * on the main thread. Failures are mapped to an ErrorViewModel and sent through the error-dialog
 * overrides here. Subscriptions are added through addDisposable and cleared in onDestroy.
 */
package app.draletro.presenter

import android.content.Intent
import app.auth.repository.UserAccountRepository
import app.connect.session.ConnectSession
import app.error.presenter.ErrorDialogPresenter
import app.errors.mapper.ErrorMapper
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.draleTro.view.DraleTroView
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class DraleTroPresenterImpl @Inject constructor(
    private val draleTroView: DraleTroView,
    private val backendConfigurationInteractor: ConnectSession,
    private val userAccountInteractor: UserAccountRepository,
    private val errorMapper: ErrorMapper,
    private val dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), DraleTroPresenter {

    /**
     * Try again runs the given block. Any other dialog event closes the screen.
     */
    override fun showNoInternetError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit): Disposable =
        dialogHelper.showOneButtonDialog(
            errorViewModel.title,
            errorViewModel.description,
            R.drawable.graphic_no_internet_connection,
            R.string.try_again
        ).subscribe {
            when (it) {
                DialogEvent.POSITIVE -> tryAgainBlock()
                else -> draleTroView.closeScreen()
            }
        }

    /**
     * A disabled account first drops the local session and then shows the image error. Every other
     * error type gets the base handling.
     */
    override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
        when (errorViewModel.errorType) {
            ErrorTypeEnum.ACCOUNT_DISABLED -> {
                userAccountInteractor.logoutLocally()
                showImageError(errorViewModel)
            }
            else -> super.processError(errorViewModel, tryAgainBlock)
        }
    }

    /**
     * This case shows no dialog. It logs out, closes the screen and returns an already-disposed
     * handle, so there is nothing to track.
     */
    override fun showUnauthorizedError(errorViewModel: ErrorViewModel): Disposable {
        userAccountInteractor.logoutLocally()
        draleTroView.closeScreen()
        return Disposables.disposed()
    }

    override fun handleDialogEvent(dialogEvent: DialogEvent) {
        when (dialogEvent) {
            DialogEvent.POSITIVE, DialogEvent.CANCEL -> draleTroView.closeScreen()
            else -> Unit
        }
    }

    override fun onDestroy() = clearDisposables()

    override fun updateUserData() {
        getUpdatedUserData()
    }

    override fun onBackPressed(canGoBack: Boolean) {
        // Back first walks the web history. Only when none is left does it refresh the user, and a
        // successful refresh closes the screen.
        if (canGoBack) draleTroView.goBack() else getUpdatedUserData()
    }

    private fun getUpdatedUserData() {
        // The info dialog stays up until onUserUpdated or onUserUpdateFailed dismisses it.
        dialogHelper.showInfoDialog()

        val providerName = backendConfigurationInteractor.getCurrentProviderName()
        addDisposable(
            userAccountInteractor.fetchUpdatedUserData(providerName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onUserUpdated, ::onUserUpdateFailed)
        )
    }


    private fun onUserUpdated(user: User) {
        dialogHelper.dismissDialog()
        draleTroView.closeScreen()
    }

    private fun onUserUpdateFailed(t: Throwable) {
        dialogHelper.dismissDialog()
        val errorViewModel = errorMapper.map(t)
        // The retry block calls getUpdatedUserData again, so each retry shows the dialog and
        // starts a new fetch.
        processError(errorViewModel) { getUpdatedUserData() }
    }

    override fun handleIntent(intent: Intent) {
        readIntentExtras(intent)
    }

    private fun readIntentExtras(intent: Intent) {
        // -1 stands for a missing title extra, and in that case no title is set.
        val titleId = intent.getIntExtra("title", -1)
        if (titleId != -1) draleTroView.showTitle(titleId)

        // A URL is loaded only when the extra is present.
        if (intent.hasExtra("url")) draleTroView.loadUrl(intent.getStringExtra("url"))
    }

    override fun onCancel() {
        draleTroView.showWebView()
    }
}
