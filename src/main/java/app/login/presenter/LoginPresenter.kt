/*
 * Drives the login screen by building a LoginRequest from the form and running it through
 * UserAccountRepository, with a progress dialog shown for each attempt and dismissed on either
 * outcome. Success opens the main screen. Failure is logged as a non-fatal and mapped to an
 * ErrorViewModel. Credential and email errors are shown on the form fields, and any other error
 * goes to the base presenter with a retry closure.
 */
package app.login.presenter

import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.errors.mapper.ErrorMapper
import app.userAccount.base.presenter.BaseUserAccountPresenter
import app.auth.repository.UserAccountRepository
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.data.userAccount.login.UserLogin
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.userAccount.login.view.LoginView as LoginScreen
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class LoginPresenter @Inject constructor(private val loginView: LoginScreen,
                     private val userAccountInteractor: UserAccountRepository,
                     private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
                     private val errorMapper: ErrorMapper,
                     private val dialogHelper: DialogManager) :
											 BaseUserAccountPresenter(loginView, dialogHelper), LoginView {

	override fun login(email: String, password: String) {
		// Only the email is trimmed; the password is sent exactly as typed.
		val userLogin = UserLogin(email.trim(), password)
		val loginRequest = LoginRequest(userLogin)
		performLogin(loginRequest)
	}

	private fun performLogin(loginRequest: LoginRequest) {
		dialogHelper.showInfoDialog()
		// The request subscribes on the IO scheduler and both callbacks run on the main thread, so
		// the view calls they make happen on the UI thread.
		val disposable = userAccountInteractor.login(loginRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
			onLoginSuccess(it)
		}, {
			onLoginError(loginRequest, it)
		})
		addDisposable(disposable)
	}

	private fun onLoginSuccess(user: User) {
		dialogHelper.dismissDialog()
		loginView.openMainScreen()
	}

	override fun onForgotPasswordClicked() {
		loginView.openForgotPassword()
	}

	private fun onLoginError(loginRequest: LoginRequest, throwable: Throwable) {
		firebaseAnalyticsWrapper.logNonFatalException(throwable)
		dialogHelper.dismissDialog()
		// Retry reuses the same request, so it shows the dialog again and subscribes anew.
		val tryAgainBlock: () -> Unit = {
			performLogin(loginRequest)
		}
		processError(errorMapper.map(throwable), tryAgainBlock)
	}

	override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
		when (errorViewModel.errorType) {
			// Bad credentials mark the email field without a message and put the description under
			// the password field.
			ErrorTypeEnum.LOGIN_CREDENTIALS -> {
				loginView.showEmailError()
				loginView.showPasswordError(errorViewModel.description)
			}
			ErrorTypeEnum.LOGIN_EMAIL -> {
				loginView.showEmailError(errorViewModel.description)
			}
			else                            -> {
				super.processError(errorViewModel, tryAgainBlock)
			}
		}
	}
}
