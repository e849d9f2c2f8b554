package app.lorvonia.presentation

import app.userAccount.base.presenter.BaseUserAccountContract

/**
 * Presenter contract that also inherits the BaseUserAccountContract members.
 */
interface LorvoNiaPresenterContract : BaseUserAccountContract {
  fun lorvoNia(email: String)
}
