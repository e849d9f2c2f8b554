/*
 * Operations the welcome screen offers for moving to other screens, revealing hidden views and
 * adding provider buttons.
 */
package io.dortatia.connect.userAccount.welcome.view

interface WelcomeView {

    fun navigateToExternalAuth()

    fun navigateToRegister()

    fun showGroup()

    fun navigateToMainScreen()

    fun showProviderContainer()

    fun addProviderButton(providerName: String)

    fun navigateToLogin()
}
