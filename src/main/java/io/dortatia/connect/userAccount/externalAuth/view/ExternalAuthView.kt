/*
 * Callbacks the external auth presenter uses to drive its screen: panel switches named by target
 * and source panel, visibility and text setters, and navigation to the main screen, a web view or
 * an auth web view.
 */
package io.dortatia.connect.userAccount.externalAuth.view

import io.dortatia.connect.userAccount.base.view.UserAccountView

interface ExternalAuthView : UserAccountView {

    fun showWelcomeFromTerms()

    fun showHelperText()

    fun showAddYourCodeFromWelcome()

    fun showRegisterButton()

    fun showAddYourCodeFromTerms()

    fun openMainScreen()

    fun openWebViewScreen(titleResourceId: Int, url: String)

    fun showBackButton()

    fun hideHelperText()

    fun openAuthWebView(url: String)

    fun setLoginButtonText(loginButtonText: String)

    fun setRegisterButtonText(registerButtonText: String)

    fun showTermsFromWelcome()

    fun showWelcomeFromAddCode()

    fun hideBackButton()

    fun setDisclaimerText(disclaimerText: String?)

    fun showTermsFromAddCode()
}
