/*
 * Actions the external-auth view forwards to its presenter: starting login or signup, refreshing,
 * continuing and opening legal pages.
 */
package externalauth.presenter

import app.userAccount.base.presenter.BaseUserAccountContract

interface ExternalAuthPresenter : BaseUserAccountContract {
    fun startLoginFlow()

    fun refreshView()

    fun onInvitationCodeEntered(invitationCode: String)

    fun startSignupFlow()

    fun openPrivacyPolicy()

    fun openTermsAndConditions()

    fun onContinueClicked()
}
