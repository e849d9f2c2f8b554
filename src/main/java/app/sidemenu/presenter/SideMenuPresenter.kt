/*
 * Drives the side menu. refreshMenu sets which items are visible from app configuration flags,
 * login state and backend capabilities. It then subscribes to login and logout events so some
 * items change later without another refresh. Tap handlers do one of three things: open a screen
 * directly, build an endpoint URL, or fetch a link from ConnectApi or PaymentsInteractor on an IO
 * thread behind a progress dialog, with failures passed to processError together with a retry.
 * Developer actions change the server environment, the splash URL or the LeakCanary setting and
 * then restart the app, so a fresh process reads the new values.
 */
package app.sidemenu.presenter

import app.core.common.analytics.AnalyticsSender
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.AppConfiguration
import app.core.common.config.EnvironmentProvider
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.network.api.ConnectApi
import app.core.common.payments.interactor.PaymentsInteractor
import io.dortatia.connect.data.links.Link
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.view.SideMenuView
import io.dortatia.connect.utils.AppRestarter
import io.dortatia.connect.utils.FeatureToggle
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.app.LeakCanaryPrefs
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SideMenuPresenter @Inject constructor(
        private val sideMenuView: SideMenuView,
        private val urlCreatorHelper: UrlFactory,
        private val intentHelper: IntentFactory,
        private val appConfiguration: AppConfiguration,
        private val leakCanaryHelper: LeakCanaryPrefs,
        private val processPhoenixWrapper: AppRestarter,
        private val environmentProvider: EnvironmentProvider,
        private val userAccountInteractor: UserAccountRepository,
        private val userAccountPersisterHelper: UserAccountPersisterHelper,
        private val backendConfigurationInteractor: ConnectSession,
        private val paymentsInteractor: PaymentsInteractor,
        private val errorMapper: ErrorMapper,
        private val connectApi: ConnectApi,
        private val buildTypeWrapper: FeatureToggle,
        private val mainScreenRouter: MainScreenRouter,
        private val analyticsSender: AnalyticsSender,
        private val dialogHelper: DialogManager
) : BaseMainScreenPresenter(sideMenuView,mainScreenRouter, dialogHelper), SideMenuPresenterView {

    override fun refreshMenu() {
        // Only when this toggle is enabled does the menu show the logout item and a switch
        // reflecting the stored LeakCanary setting.
        if (buildTypeWrapper.isEnabled()) {
            sideMenuView.showLogoutItem()
            sideMenuView.setPermissionsSwitch(leakCanaryHelper.isLeakCanaryEnabled())
        }

        if (!appConfiguration.isSideMenuServiceDisruptionsEnabled) {
            sideMenuView.hideHeaderItem()
        }

        if (!appConfiguration.isSideMenuAccessibilityEnabled) {
            sideMenuView.hideAddItem()
        }

        if (!appConfiguration.isSideMenuTicketsEnabled) {
            sideMenuView.hideProfileItem()
        }

        // This check runs after the toggle block, so a logout item shown above is hidden again
        // when nobody is logged in or the backend has no account management.
        if (!userAccountPersisterHelper.isLoggedIn()
                || !backendConfigurationInteractor.getHasAccountManagement()) {
            sideMenuView.hideLogoutItem()
        }

        // The notifications item needs all three: the configuration flag, a logged-in user and
        // backend payment methods. observeLogin can show it again later.
        if (!appConfiguration.isSideMenuPaymentMethodsEnabled
                || !userAccountPersisterHelper.isLoggedIn()
                || !backendConfigurationInteractor.getHasPaymentMethods()) {
            sideMenuView.hideNotificationsItem()
        }

        if (!appConfiguration.isSideMenuQuestionsEnabled) {
            sideMenuView.hideHelpItem()
        }

        if (!appConfiguration.isSideMenuRateAppEnabled) {
            sideMenuView.hideAccountItem()
        }

        if (!appConfiguration.isSideMenuAboutUsEnabled) {
            sideMenuView.hideAccountSection()
        }

        if (!appConfiguration.isSideMenuContactEnabled) {
            sideMenuView.hideLanguageItem()
        }

        // Subscriptions start after the initial visibility pass, so later events override what was
        // set above.
        observeLogin()
        observeLogout()
    }

    override fun showAppVersion() {
        // Shows the server selection dialog prefilled with the current server URL.
        sideMenuView.showServerDialog(environmentProvider.getServerUrl())
    }

    override fun setEnvironmentLabel() {
        // Shows the splash URL dialog prefilled with the stored splash animation URL.
        sideMenuView.showCustomSplashDialog(environmentProvider.getSplashAnimationUrl())
    }

    /**
     * The app is restarted so that the process starts again with the new splash animation URL.
     */
    override fun setCustomUrl(customUrl: String) {
        // The URL is stored before the restart so the new process can read it.
        environmentProvider.setSplashAnimationUrl(customUrl)
        sideMenuView.dismissDialog()
        restartApp()
    }

    override fun closeMenu() {
        // Opens the legal screen.
        sideMenuView.openLegal()
    }

    override fun openTicketShop() {
        requestLink("ticket_shop", R.string.tickets)
    }

    override fun clearUserSession() {
        // Delegates to the router's payment action and touches no local state.
        mainScreenRouter.requestPaymentAction()
    }

    override fun openAccountManagement() {
        // When the backend supports it, the web link is fetched first. Otherwise the view opens
        // its own account management screen.
        if (backendConfigurationInteractor.getSupportsAccountManagement()) {
            requestAccountManagement()
        } else {
            sideMenuView.openAccountManagement()
        }
        // Tracking runs in both branches right away, before any fetched link arrives.
        analyticsSender.trackAccountManagement()
    }

    override fun openFaq() {
        val url = urlCreatorHelper.buildEndpointUrl("faq")
        sideMenuView.openWebViewScreen(R.string.questions, url)
    }

    override fun openFeedback() {
        // Opens the permissions screen.
        sideMenuView.openPermissions()
    }

    override fun openAbout() {
        val url = urlCreatorHelper.buildEndpointUrl("about")
        sideMenuView.openWebViewScreen(R.string.about, url)
    }

    override fun openAccessibility() {
        requestLink("accessibility", R.string.accessibility)
    }

    override fun openOwnAppPage() {
        // Builds a store intent for this package id.
        val intent = intentHelper.createMarketIntent("io.dortatia.connect.freyung")
        sideMenuView.openActivity(intent)
    }

    override fun onLeakCanaryToggled(isEnabled: Boolean) {
        // The app restarts only when setLeakCanaryEnabled reports true; otherwise it keeps
        // running.
        if (leakCanaryHelper.setLeakCanaryEnabled(isEnabled)) {
            restartApp()
        }
    }

    /**
     * Maps the tapped server button to a stored environment choice. An unknown id, or a custom URL
     * rejected by isValidUrl, counts as no change and leaves the app running. The developer
     * environment is the custom server URL.
     */
    override fun onEnvironmentSelected(environmentId: Int, serverUrl: String) {
        val environmentWasChanged = when (environmentId) {
            // This id and customUrlButton take the same path. For example, picking stable calls
            // selectEnvironment(false), which always returns true, so the dialog closes and the
            // app restarts.
            R.id.debassign -> selectCustomUrl(serverUrl)
            R.id.staging -> selectEnvironment(useDemo = true)
            R.id.stable -> selectEnvironment(useDemo = false)
            R.id.customUrlButton -> selectCustomUrl(serverUrl)
            else -> false
        }
        if (environmentWasChanged) {
            sideMenuView.dismissDialog()
            restartApp()
        }
    }

    override fun openServiceDisruptions() {
        requestLink("service_disruptions", R.string.service_disruptions)
    }

    override fun openDeveloperSettings() {
        // Opens the contact screen.
        sideMenuView.openContact()
    }

    override fun resetToInitialState() {}

    private fun requestAccountManagement() {
        // Without a web payment provider name, nothing happens: no dialog and no request.
        backendConfigurationInteractor.getWebPaymentProviderName()?.let { paymentProviderName ->
            dialogHelper.showInfoDialog()
            // addDisposable registers the subscription with the base presenter. The request runs
            // on Schedulers.io and its result is handled on the main thread, where the view may be
            // touched.
            addDisposable(
                    paymentsInteractor.requestPaymentProviderWebLinks(paymentProviderName)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                dialogHelper.dismissDialog()
                                // Opens the account management link from the provider's links
                                // under the account title.
                                sideMenuView.openDraleTro(R.string.account, it.links.accountManagement)
                            }, { error ->
                                dialogHelper.dismissDialog()
                                val errorViewModel = errorMapper.map(error)
                                // The retry lambda re-runs this whole method, so it re-reads the
                                // provider name and shows the dialog again.
                                processError(errorViewModel) { requestAccountManagement() }
                            })
            )
        }
    }

    private fun requestLink(endpoint: String, titleResId: Int) {
        // The progress dialog is shown before the request and dismissed on both success and error.
        dialogHelper.showInfoDialog()
        addDisposable(
                connectApi.getLink(endpoint)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            dialogHelper.dismissDialog()
                            openLink(it.link, titleResId)
                        }, { error ->
                            dialogHelper.dismissDialog()
                            val errorViewModel = errorMapper.map(error)
                            // Retries repeat the same endpoint and title.
                            processError(errorViewModel) { requestLink(endpoint, titleResId) }
                        })
        )
    }

    private fun openLink(link: Link, titleResId: Int) {
        // Without a package name, the link opens in the in-app web view via its deep link URL. If
        // that URL is also null, nothing opens. With a package name, IntentFactory builds an app
        // intent.
        if (link.androidPackageName == null) {
            link.androidDeepLinkUrl?.let { url ->
                sideMenuView.openWebViewScreen(titleResId, url)
            }
        } else {
            val intent = intentHelper.createLinkIntent(link)
            sideMenuView.openActivity(intent)
        }
    }

    private fun selectEnvironment(useDemo: Boolean): Boolean {
        // Sets the demo flag and overwrites any stored custom URL with an empty string, then
        // always reports a change.
        environmentProvider.useDemoEnvironment(useDemo)
        environmentProvider.setCustomUrl("")
        return true
    }

    /**
     * A null or rejected URL counts as no environment change and is not stored.
     */
    private fun selectCustomUrl(customUrl: String?) = customUrl?.let { url ->
        environmentProvider.isValidUrl(url).also { isValid ->
            if (isValid) environmentProvider.setCustomUrl(url)
        }
    } ?: false

    private fun restartApp() {
        // Delegates the process restart to AppRestarter.
        processPhoenixWrapper.restart()
    }

    private fun observeLogin() {
        // On each login event, the help item appears if the backend has account management, and
        // notifications appear under the same flag and backend check as in refreshMenu.
        addDisposable(
                userAccountInteractor.getLoginUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            if (backendConfigurationInteractor.getHasAccountManagement()) {
                                sideMenuView.showHelpItem()
                            }

                            if (appConfiguration.isSideMenuPaymentMethodsEnabled
                                    && backendConfigurationInteractor.getHasPaymentMethods()) {
                                sideMenuView.showNotificationsItem()
                            }
                        }
        )
    }

    private fun observeLogout() {
        addDisposable(
                userAccountInteractor.getLogoutUpdates()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            // A logout hides both the logout and notifications items, whatever the
                            // configuration.
                            sideMenuView.hideLogoutItem()
                            sideMenuView.hideNotificationsItem()
                        }
        )
    }

}
