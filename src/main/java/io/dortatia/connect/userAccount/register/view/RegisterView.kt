/*
 * Lists the callbacks the registration presenter uses to drive its screen: switching the visible
 * form step forward or back, showing or clearing field and general errors, setting button and code
 * text, and opening the web view, main and other screens.
 */
package io.dortatia.connect.userAccount.register.view

import io.dortatia.connect.userAccount.base.view.UserAccountView

interface RegisterView : UserAccountView {
    fun showInvitationCodeStep()
    fun showPersonalDataStep()
    fun showPersonalDataStepAgain()
    fun showInvitationCodeError(errorText: String)
    fun showCredentialsError(errorText: String)
    fun showCredentialsStep()
    fun showCredentialsAfterTerms()
    fun showTermsStep()
    fun showVerificationPending()
    fun hideGeneralError()
    fun openWebViewScreen(titleResourceId: Int, url: String)
    fun openRaltaLor(url: String)
    fun showGeneralError(errorText: String)
    fun showEmailError(errorText: String)
    fun openMainScreen()
    fun openLorvoNia()
    fun setRegisterButtonText(textResourceId: Int)
    fun setInvitationCode(invitationCodeUsedByUser: String)
    fun formatEnteredText()
    fun showAddYourCodeStep()
    fun showPersonalDataStepFromCode()
}
