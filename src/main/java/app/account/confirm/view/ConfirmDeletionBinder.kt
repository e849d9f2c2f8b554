/*
 * Returns the view it was built with and narrows the concrete presenter to
 * ConfirmDeletionContract, so callers that use these methods reach the presenter only through its
 * contract.
 */
package app.account.confirm.view

import app.account.confirm.presenter.ConfirmDeletionContract
import app.account.confirm.presenter.ConfirmDeletionPresenter
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view.ConfirmAccountDeletionView

class ConfirmDeletionBinder(private val confirmAccountDeletionView: ConfirmAccountDeletionView) {

  fun provideConfirmAccountDeletionView(): ConfirmAccountDeletionView = confirmAccountDeletionView

  // Exposes the presenter through its contract.
  fun toPresenter(confirmAccountDeletionPresenter: ConfirmDeletionPresenter): ConfirmDeletionContract = confirmAccountDeletionPresenter
}
