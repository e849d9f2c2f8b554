/*
 * Turns the session's enabled providers into welcome-screen UI and maps each button to a provider
 * selection followed by navigation. Login and register both select the native provider, while an
 * external provider is selected by name. In each case the selection is made before navigating.
 * Guest entry selects no provider and instead records that login was skipped.
 */
package app.welcome.presenter

import app.auth.storage.UserAccountPersisterHelper
import app.connect.session.ConnectSession
import app.core.common.analytics.AnalyticsSender
import io.dortatia.connect.data.configuration.providers.isExternalAuthProvider
import io.dortatia.connect.data.configuration.providers.isNativeProvider
import io.dortatia.connect.userAccount.welcome.view.WelcomeView
import javax.inject.Inject

class WelcomePresenterImpl @Inject constructor(
    private val welcomeView: WelcomeView,
    private val backendConfigurationInteractor: ConnectSession,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val analyticsSender: AnalyticsSender
) : WelcomePresenter {

    private fun showProviders() {
        // A native provider shows the group. Each external provider reveals the container and adds
        // a button with its name. A provider that matches neither check is skipped, and the native
        // check wins when both match.
        backendConfigurationInteractor.getEnabledProviders()
            .forEach { provider ->
                when {
                    provider.isNativeProvider() -> welcomeView.showGroup()
                    provider.isExternalAuthProvider() -> {
                        welcomeView.showProviderContainer()
                        welcomeView.addProviderButton(provider.name)
                    }
                }
            }
    }

    override fun loadProviders() = showProviders()

    override fun onLoginClicked() {
        backendConfigurationInteractor.selectNativeProvider()
        welcomeView.navigateToLogin()
    }

    override fun onProviderSelected(providerName: String) {
        backendConfigurationInteractor.selectProvider(providerName)
        welcomeView.navigateToExternalAuth()
    }

    override fun onRegisterClicked() {
        backendConfigurationInteractor.selectNativeProvider()
        welcomeView.navigateToRegister()
    }

    override fun onGuestContinue() {
        userAccountPersisterHelper.setSkippedLogin(true)
        welcomeView.navigateToMainScreen()
        analyticsSender.trackGuestContinue()
    }
}
