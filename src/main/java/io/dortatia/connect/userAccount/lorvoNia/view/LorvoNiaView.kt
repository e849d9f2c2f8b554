/*
 * View calls for the email form: inline error and success confirmation.
 */
package io.dortatia.connect.userAccount.lorvoNia.view

import io.dortatia.connect.userAccount.base.view.UserAccountView

interface LorvoNiaView: UserAccountView {
    fun showError(errorText: String)
    fun showConfirmation()
}
