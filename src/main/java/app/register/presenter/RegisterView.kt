/*
 * Presenter contract for registration actions, implemented by RegisterPresenter;
 * submitRegistration receives every form field at each step.
 */
package app.register.presenter

import android.os.Bundle
import app.userAccount.base.presenter.BaseUserAccountContract

interface RegisterView : BaseUserAccountContract {
    fun onNextClicked()
    fun restoreState(savedInstanceState: Bundle?)
    fun openPrivacyPolicy()
    fun onBack()
    fun openTermsAndConditions()
    fun submitRegistration(invitationCode: String, name: String, surname: String, email: String, password: String)
}
