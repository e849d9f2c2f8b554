package externalauth.presenter

import app.shared.core.userAccount.base.presenter.UserAccountView

/**
 * Actions the external auth screen forwards to its presenter.
 */
interface ExternalAuthPresenter : UserAccountView {
    fun startLoginFlow()

    fun refreshView()

    fun onInvitationCodeEntered(invitationCode: String)

    fun startSignupFlow()

    fun openPrivacyPolicy()

    fun openTermsAndConditions()

    fun onContinueClicked()
}
