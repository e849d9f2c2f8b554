/*
 * Drives the side menu header: on start it fills the header from persisted account data, then
 * follows the account repository's login and logout streams to switch between the connected and
 * disconnected headers. Sign-in and logout both open either an external auth screen or the welcome
 * screen, depending on the session; logout also closes the activity. Every subscription is
 * registered through addDisposable from the base presenter.
 */
package app.sidemenu.header.presenter

import app.core.common.analytics.AnalyticsSender
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.view.SideMenuHeaderView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class SideMenuHeaderPresenterImpl @Inject constructor(
    private val sideMenuHeaderView: SideMenuHeaderView,
    private val userAccountInteractor: UserAccountRepository,
    private val backendConfigurationInteractor: ConnectSession,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val analyticsSender: AnalyticsSender,
    private val appConfiguration: AppConfiguration,
    mainScreenRouter: MainScreenRouter,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(sideMenuHeaderView, mainScreenRouter, dialogHelper), SideMenuHeaderPresenter {

    override fun resetToInitialState() {
    }

    override fun start() {
        super.start()

        // Persisted state is drawn first so the header is correct before any login or logout event
        // arrives.
        showInitialUserState()
        observeLogin()
        observeLogout()
    }

    override fun onSignInClicked() {
        openAuthOrWelcomeScreen()

        analyticsSender.trackSignInClicked()
    }

    override fun logout() {
        // The logout request runs on the io scheduler and results return on the main thread,
        // because both handlers touch the view.
        addDisposable(userAccountInteractor.logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handleUserLoggedOut() }, {
                    // Clear the session locally even if the server-side logout fails
                    userAccountInteractor.logoutLocally()
                    handleUserLoggedOut()
                }))
    }

    private fun handleUserLoggedOut() {
        openAuthOrWelcomeScreen()
        sideMenuHeaderView.closeActivity()
    }

    private fun openAuthOrWelcomeScreen() {
        // Sessions configured for external auth only never go to the welcome screen.
        if (backendConfigurationInteractor.isExternalAuthOnly()) {
            sideMenuHeaderView.openExternalAuthScreen()
        } else {
            sideMenuHeaderView.openWelcomeScreen()
        }
    }

    private fun observeLogin() {
        addDisposable(userAccountInteractor.getLoginUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A missing first name or email becomes an empty string, so the view always
                    // receives non-null text.
                    sideMenuHeaderView.showConnectedHeader(it.firstName.orEmpty(), it.email.orEmpty())
                })
    }

    private fun observeLogout() {
        addDisposable(userAccountInteractor.getLogoutUpdates()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { sideMenuHeaderView.showDisconnectedHeader() }
        )
    }

    /**
     * Branches are checked in order: a logged-in user wins over the login-disabled flag, so a
     * persisted account still shows the connected header even when login is disabled.
     */
    private fun showInitialUserState() = if (userAccountPersisterHelper.isLoggedIn()) {
        sideMenuHeaderView.showConnectedHeader(userAccountPersisterHelper.getFirstName(), userAccountPersisterHelper.getEmail())
    } else if (appConfiguration.isLoginDisabled) {
        sideMenuHeaderView.showLoginDisabledHeader()
    } else {
        sideMenuHeaderView.showDisconnectedHeader()
    }
}
