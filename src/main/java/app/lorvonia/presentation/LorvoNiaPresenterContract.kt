package app.lorvonia.presentation

import app.userAccount.base.presenter.UserAccountView

/**
 * Presenter contract that also inherits the UserAccountView members.
 */
interface LorvoNiaPresenterContract : UserAccountView {
  fun lorvoNia(email: String)
}
