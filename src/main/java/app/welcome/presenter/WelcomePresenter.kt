/*
 * Actions the welcome screen hands to its presenter for login and entry.
 */
package app.welcome.presenter

interface WelcomePresenter {
    fun loadProviders()
    fun onLoginClicked()
    fun onProviderSelected(providerName: String)
    fun onRegisterClicked()
    fun onGuestContinue()
}
