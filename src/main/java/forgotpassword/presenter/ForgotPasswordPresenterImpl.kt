/*
 * Sends a password-reset request for an entered email and reports the outcome to the view.
 * sendForgotPassword trims the address and passes it to performForgotPasswordRequest, which shows
 * a dialog and runs the repository call. On success it shows the success state; on failure it
 * hands the mapped error to processError along with a retry.
 */
package forgotpassword.presenter

import app.errors.mapper.ErrorMapper
import app.auth.repository.UserAccountRepository
import app.userAccount.base.presenter.BaseUserAccountPresenter
import io.dortatia.connect.data.userAccount.forgotpassword.ForgotPasswordBody
import io.dortatia.connect.data.userAccount.forgotpassword.ForgotPasswordRequest
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ForgotPasswordPresenterImpl : BaseUserAccountPresenter, ForgotPasswordPresenter {

    @Inject constructor(forgotPasswordView: ForgotPasswordView, userAccountInteractor: UserAccountRepository, errorMapper: ErrorMapper, dialogHelper: DialogManager) : super(
        forgotPasswordView,
        dialogHelper
    ) {
        this.forgotPasswordView = forgotPasswordView
        this.userAccountInteractor = userAccountInteractor
        this.errorMapper = errorMapper
        this.dialogHelper = dialogHelper
    }

    private fun performForgotPasswordRequest(forgotPasswordRequest: ForgotPasswordRequest) {
        dialogHelper.showInfoDialog()
        // The request runs on the IO scheduler and results arrive on the main thread; the
        // subscription is passed to addDisposable.
        addDisposable(
            userAccountInteractor
                .forgotPassword(forgotPasswordRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        dialogHelper.dismissDialog()
                        forgotPasswordView.hideButtonLoading()
                        forgotPasswordView.showSuccess()
                    },
                    { error ->
                        dialogHelper.dismissDialog()
                        // The retry lambda resends the same request object, so each retry shows
                        // the dialog again.
                        processError(errorMapper.map(error)) { performForgotPasswordRequest(forgotPasswordRequest) }
                    }
                )
        )
    }

    override fun sendForgotPassword(email: String) {
        // Only leading and trailing whitespace is removed; an empty or malformed address is still
        // sent.
        performForgotPasswordRequest(ForgotPasswordRequest(ForgotPasswordBody(email.trim())))
    }

    private val forgotPasswordView: ForgotPasswordView
    private val userAccountInteractor: UserAccountRepository
    private val errorMapper: ErrorMapper
    private val dialogHelper: DialogManager
}
