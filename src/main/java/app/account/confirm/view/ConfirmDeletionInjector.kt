/*
 * Declares the single method that injects dependencies into ConfirmAccountDeletionFragment.
 */
package app.account.confirm.view

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view.ConfirmAccountDeletionFragment

interface ConfirmDeletionInjector {
  fun injectConfirmDeletion(fragment: ConfirmAccountDeletionFragment)
}
