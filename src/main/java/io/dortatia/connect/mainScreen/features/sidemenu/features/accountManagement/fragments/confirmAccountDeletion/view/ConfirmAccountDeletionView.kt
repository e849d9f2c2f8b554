/*
 * Callbacks the presenter uses to drive the confirm-deletion screen: progress, password error,
 * disclaimer text and navigation onward.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.confirmAccountDeletion.view

import app.account.management.host.AccountManagementHost

interface ConfirmAccountDeletionView : AccountManagementHost {
    fun showIncorrectPassword()

    fun navigateToAccountDeleted()

    fun showProgress()

    fun hideProgress()

    fun showDeletionDisclaimer(userEmail: String)
}
