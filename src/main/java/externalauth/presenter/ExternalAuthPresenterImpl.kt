/*
 * Drives an external sign-in screen that can pass through a terms page and an invitation-code page
 * before handing off to OAuth. startLoginFlow and startSignupFlow choose the final action stored
 * in onBackAction and set isLoginFlow, and resumeFlow then picks the page from the session's
 * flags. onBackClicked and onInvitationCodeEntered branch on currentScreen to move between pages.
 * The final action resolves a URL from ConnectSession and either runs the inherited OAuth request
 * or opens a web view.
 */
package externalauth.presenter

import android.content.res.Resources
import app.core.common.analytics.AnalyticsSender
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.auth.storage.OauthLauncher
import app.auth.storage.UserAccountPersisterHelper
import app.userAccount.base.presenter.OAuthPresenter
import app.register.step.RegisterStep
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthView
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.dialog.DialogManager
import javax.inject.Inject

class ExternalAuthPresenterImpl : OAuthPresenter, ExternalAuthPresenter {
    @Inject constructor(externalAuthView: ExternalAuthView, backendConfigurationInteractor: ConnectSession, userAccountPersisterHelper: UserAccountPersisterHelper, appConfiguration: AppConfiguration, resources: Resources, analyticsSender: AnalyticsSender, urlCreatorHelper: UrlFactory, oAuthHelper: OauthLauncher, errorMapper: ErrorMapper, dialogHelper: DialogManager) : super(
        externalAuthView,
        oAuthHelper,
        resources,
        errorMapper,
        dialogHelper
    ) {
        this.externalAuthView = externalAuthView
        this.backendConfigurationInteractor = backendConfigurationInteractor
        this.userAccountPersisterHelper = userAccountPersisterHelper
        this.appConfiguration = appConfiguration
        this.resources = resources
        this.analyticsSender = analyticsSender
        this.urlCreatorHelper = urlCreatorHelper
        this.currentScreen = RegisterStep.EXTERNAL_AUTH
        // Empty until startLoginFlow or startSignupFlow installs the real action, so reaching it
        // before either one does nothing.
        this.onBackAction = {}
    }

    /**
     * True when the session requires an invitation code. resumeFlow and onInvitationCodeEntered
     * pair it with !isLoginFlow, so the code page appears only during signup.
     */
    private fun isRegisteredUser(): Boolean {
        return backendConfigurationInteractor.getRequiresInvitationCode()
    }

    /**
     * True when the session does not display legal documents. resumeFlow and onBackClicked use it
     * to route through the terms page.
     */
    private fun isUnregistered(): Boolean {
        return !backendConfigurationInteractor.getDisplaysLegalDocuments()
    }

    /**
     * Sets currentScreen before updateNavigationButtons because that method reads it; every open
     * helper keeps this order.
     */
    private fun openAddCodeAfterTerms() {
        externalAuthView.showAddYourCodeFromTerms()
        currentScreen = RegisterStep.ADD_YOUR_CODE
        updateNavigationButtons()
    }

    private fun openAddCodeDirect() {
        externalAuthView.showAddYourCodeFromWelcome()
        currentScreen = RegisterStep.ADD_YOUR_CODE
        updateNavigationButtons()
    }

    private fun openTermsAfterAddCode() {
        externalAuthView.showTermsFromAddCode()
        currentScreen = RegisterStep.TERMS
        updateNavigationButtons()
    }

    private fun openTermsDirect() {
        externalAuthView.showTermsFromWelcome()
        currentScreen = RegisterStep.TERMS
        updateNavigationButtons()
    }

    private fun openExternalAuthAfterAddCode() {
        externalAuthView.showWelcomeFromAddCode()
        currentScreen = RegisterStep.EXTERNAL_AUTH
        updateNavigationButtons()
    }

    private fun openExternalAuthDirect() {
        externalAuthView.showWelcomeFromTerms()
        currentScreen = RegisterStep.EXTERNAL_AUTH
        updateNavigationButtons()
    }

    /**
     * On the terms and code pages the back button is always shown and the helper text hidden. On
     * other pages the helper text shows, and the back button is hidden only for external-auth-only
     * sessions.
     */
    private fun updateNavigationButtons() {
        when (currentScreen) {
            RegisterStep.TERMS, RegisterStep.ADD_YOUR_CODE -> externalAuthView.showBackButton()
            else -> if (backendConfigurationInteractor.isExternalAuthOnly()) {
                externalAuthView.hideBackButton()
            } else {
                externalAuthView.showBackButton()
            }
        }

        when (currentScreen) {
            RegisterStep.TERMS, RegisterStep.ADD_YOUR_CODE -> externalAuthView.hideHelperText()
            else -> externalAuthView.showHelperText()
        }
    }

    private fun loginWithStoredCredentials() {
        // Clears any invitation code left in loginState before the login URL is fetched; a null
        // login URL ends the call without effect.
        backendConfigurationInteractor.loginState = ""
        val string = backendConfigurationInteractor.getLoginUrl()
        if (string != null) {
            handleAuthToken(string)
        }
    }

    private fun handleAuthToken(str: String) {
        // OAuth providers take priority. If the session is neither an OAuth provider nor an
        // implicit web-view flow, the URL is dropped.
        if (backendConfigurationInteractor.isOAuthProvider()) {
            performOAuthAuthorizationRequest(str)
        } else if (backendConfigurationInteractor.isOAuthImplicitWebView()) {
            externalAuthView.openAuthWebView(str)
        }
    }

    private fun continueWithToken() {
        val string = backendConfigurationInteractor.getRegistrationUrl()
        // The registration URL wins; the login URL is used only when the registration URL is null,
        // and nothing happens if both are null.
        val string2 = string ?: backendConfigurationInteractor.getLoginUrl()
        if (string2 != null) {
            handleAuthToken(string2)
        }
    }

    private fun updateTitles() {
        var str: String
        var str2: String
        val registerUrl = backendConfigurationInteractor.getRegistrationUrl()
        // An empty registration URL counts as absent. With no registration URL and no
        // invitation-code requirement, the register text is set empty and showRegisterButton is
        // not called.
        if (registerUrl != null && registerUrl.length != 0) {
            externalAuthView.showRegisterButton()
            str = resources.getString(R.string.signup)
            str2 = resources.getString(R.string.login)
        } else if (backendConfigurationInteractor.getRequiresInvitationCode()) {
            externalAuthView.showRegisterButton()
            str = resources.getString(R.string.new_user)
            str2 = resources.getString(R.string.used_app_before, resources.getString(R.string.app_name))
        } else {
            str = ""
            str2 = resources.getString(R.string.login_signup)
        }
        externalAuthView.setLoginButtonText(str2)
        externalAuthView.setRegisterButtonText(str)
    }

    private fun resumeFlow() {
        if (isUnregistered()) {
            openTermsDirect()
        } else if (isRegisteredUser() && !isLoginFlow) {
            openAddCodeDirect()
        } else {
            onBackAction()
        }
    }

    override fun startSignupFlow() {
        // onBackAction and isLoginFlow must be set before resumeFlow reads them.
        onBackAction = { continueWithToken() }
        isLoginFlow = false
        resumeFlow()
    }

    override fun refreshView() {
        updateTitles()
        updateNavigationButtons()
        externalAuthView.setDisclaimerText(backendConfigurationInteractor.getDisclaimer())
    }

    override fun onBackClicked() {
        when (currentScreen) {
            RegisterStep.TERMS -> openExternalAuthDirect()
            // The code page follows terms only when isUnregistered holds, so back returns to terms
            // in that case and to the welcome page otherwise.
            RegisterStep.ADD_YOUR_CODE -> if (isUnregistered()) {
                openTermsAfterAddCode()
            } else {
                openExternalAuthAfterAddCode()
            }
            else -> super.onBackClicked()
        }
    }

    override fun onInvitationCodeEntered(invitationCode: String) {
        when (currentScreen) {
            RegisterStep.TERMS -> {
                // On the terms page the argument is ignored. Signup with codes required moves to
                // the code page; otherwise the final action runs.
                if (isRegisteredUser() && !isLoginFlow) {
                    openAddCodeAfterTerms()
                } else {
                    onBackAction()
                }
            }
            RegisterStep.ADD_YOUR_CODE -> {
                backendConfigurationInteractor.loginState = invitationCode
                continueWithToken()
            }
            else -> {}
        }
    }

    override fun startLoginFlow() {
        onBackAction = { loginWithStoredCredentials() }
        isLoginFlow = true
        resumeFlow()
    }

    override fun openPrivacyPolicy() {
        externalAuthView.openWebViewScreen(R.string.privacy_policy, urlCreatorHelper.buildEndpointUrl("privacy"))
    }

    override fun openTermsAndConditions() {
        externalAuthView.openWebViewScreen(R.string.terms_and_conditions, urlCreatorHelper.buildEndpointUrl("terms"))
    }

    override fun onContinueClicked() {
        userAccountPersisterHelper.setSkippedLogin(true)
        externalAuthView.openMainScreen()
        analyticsSender.trackLoginSkipped()
    }

    private val resources: Resources
    private val analyticsSender: AnalyticsSender
    private val appConfiguration: AppConfiguration
    private val backendConfigurationInteractor: ConnectSession
    private var currentScreen: RegisterStep
    private val externalAuthView: ExternalAuthView
    private var isLoginFlow: Boolean = false
    // Runs once the terms and invitation-code steps have been passed
    private var onBackAction: () -> Unit
    private val urlCreatorHelper: UrlFactory
    private val userAccountPersisterHelper: UserAccountPersisterHelper
}
