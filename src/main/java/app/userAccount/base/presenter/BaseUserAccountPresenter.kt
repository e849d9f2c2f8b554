/*
 * Maps the contract's calls onto the user account view. The loading flag shows or hides the button
 * spinner, and back closes the screen. Teardown disposes the subscriptions that subclasses
 * register through the inherited addDisposable.
 */
package app.userAccount.base.presenter

import app.error.presenter.ErrorDialogPresenter
import io.dortatia.connect.utils.dialog.DialogManager

abstract class BaseUserAccountPresenter(
        private val baseUserAccountView: io.dortatia.connect.userAccount.base.view.UserAccountView,
        dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), BaseUserAccountContract {

    override fun setLoading(loading: Boolean) {
        if (loading) {
            baseUserAccountView.showButtonLoading()
        } else {
            baseUserAccountView.hideButtonLoading()
        }
    }

    override fun onDestroy() {
        // The screen is going away: only the pending subscriptions are disposed.
        clearDisposables()
    }

    override fun onBackClicked() {
        baseUserAccountView.closeScreen()
    }
}
