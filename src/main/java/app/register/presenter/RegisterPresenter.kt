/*
 * Runs sign-up as a state machine over RegisterStep held in currentStep. restoreState picks the
 * entry step from the session, submitRegistration moves one step forward per press and
 * onBackClicked moves one step back, and each transition sets currentStep before updating the
 * view. The code step may hand off to OAuth or a web view instead. The terms step sends a
 * UserRegistration through UserAccountRepository. Mapped registration errors return the user to
 * the credentials or code step, and other errors go to the OAuth base presenter with a retry
 * closure.
 */
package app.register.presenter

import android.content.res.Resources
import android.os.Bundle
import app.core.common.analytics.AnalyticsSender
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.userAccount.base.presenter.OAuthPresenter
import app.auth.repository.UserAccountRepository
import app.auth.storage.OauthLauncher
import app.register.step.RegisterStep
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.data.userAccount.registration.RegistrationRequest
import io.dortatia.connect.data.userAccount.registration.UserRegistration
import io.dortatia.connect.errorHandling.model.ErrorTypeEnum
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.userAccount.register.view.RegisterView as RegisterScreen
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class RegisterPresenter @Inject constructor(
		private val registerView: RegisterScreen,
		private val userAccountInteractor: UserAccountRepository,
		private val backendConfigurationInteractor: ConnectSession,
		private val analyticsSender: AnalyticsSender,
		private val errorMapper: ErrorMapper,
		private val dialogHelper: DialogManager,
		private val urlCreatorHelper: UrlFactory,
		oAuthHelper: OauthLauncher,
		resources: Resources) : OAuthPresenter(registerView, oAuthHelper, resources, errorMapper, dialogHelper),
                         RegisterView {
    /**
     * onBackClicked and submitRegistration both branch on this value, so every view change below
     * must update it to keep the two in step.
     */
    private var currentStep = RegisterStep.ADD_YOUR_CODE

    override fun onNextClicked() {
        registerView.openLorvoNia()
    }

    /**
     * Used when going back from personal data; it shows the code step through showAddYourCodeStep,
     * unlike resetToAddCodeStep, which uses showInvitationCodeStep.
     */
    private fun showAddCodeStep() {
        currentStep = RegisterStep.ADD_YOUR_CODE
        registerView.showAddYourCodeStep()
        registerView.setRegisterButtonText(R.string.next)
    }

    /**
     * Backward and error path to credentials; it calls showCredentialsAfterTerms, whereas the
     * forward path in returnToCredentials calls showCredentialsStep.
     */
    private fun showCredentialsStep() {
        currentStep = RegisterStep.CREDENTIALS
        registerView.showCredentialsAfterTerms()
        registerView.setRegisterButtonText(R.string.next)
    }

    /**
     * Backward path from credentials; the forward path is returnToPersonalData and the entry path
     * is resumePersonalData, and each calls a different view method.
     */
    private fun showPersonalDataStep() {
        currentStep = RegisterStep.PERSONAL_DATA
        registerView.showPersonalDataStepAgain()
        registerView.setRegisterButtonText(R.string.next)
    }

    private fun returnToCredentials() {
        currentStep = RegisterStep.CREDENTIALS
        registerView.showCredentialsStep()
        registerView.setRegisterButtonText(R.string.next)
    }

    private fun returnToPersonalData() {
        currentStep = RegisterStep.PERSONAL_DATA
        registerView.showPersonalDataStep()
        registerView.setRegisterButtonText(R.string.next)
    }

    /**
     * This is the last input step before sending, so the button reads signup instead of next.
     */
    private fun showTermsStep() {
        currentStep = RegisterStep.TERMS
        registerView.showTermsStep()
        registerView.setRegisterButtonText(R.string.signup)
    }

    private fun performSignup(registrationRequest: RegistrationRequest) {
        dialogHelper.showInfoDialog()
        // The general error is cleared before every attempt, including retries, so a message from
        // an earlier failure is not left on screen.
        registerView.hideGeneralError()
        val disposable = userAccountInteractor.register(registrationRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    onSignupSuccess(it)
                }, {
                    dialogHelper.dismissDialog()
                    val tryAgainBlock: () -> Unit = {
                        performSignup(registrationRequest)
                    }
                    processError(errorMapper.map(it), tryAgainBlock)
                })
        
        addDisposable(disposable)
    }

    private fun onSignupSuccess(user: User) {
        dialogHelper.dismissDialog()
        analyticsSender.sendAccountsCreateEvent()
        // An account whose email is unconfirmed stays here in the verification step, and from that
        // step back opens the main screen.
        if (user.confirmedEmail) {
            registerView.openMainScreen()
        } else {
            registerView.hideButtonLoading()
            showEmailVerificationMessage()
        }
    }


    private fun resetToAddCodeStep() {
        currentStep = RegisterStep.ADD_YOUR_CODE
        registerView.showInvitationCodeStep()
        registerView.setRegisterButtonText(R.string.next)
    }

	private fun showEmailVerificationMessage() {
		currentStep = RegisterStep.VERIFICATION
		registerView.showVerificationPending()
	}

	/**
	 * Entry step when the session needs no invitation code, so the code step is skipped.
	 */
	private fun resumePersonalData() {
		currentStep = RegisterStep.PERSONAL_DATA
		registerView.showPersonalDataStepFromCode()
		registerView.setRegisterButtonText(R.string.next)
	}

	// Goes one registration step back, or leaves the screen from the first step.
	override fun onBackClicked() {
		when (currentStep) {
			RegisterStep.ADD_YOUR_CODE -> registerView.closeScreen()
			RegisterStep.PERSONAL_DATA -> {
				// Back from personal data returns to the code step only when a code is required;
				// otherwise personal data was the first step and the screen closes.
				if (backendConfigurationInteractor.getRequiresInvitationCode()) {
					showAddCodeStep()
				} else {
					registerView.closeScreen()
				}
			}
			RegisterStep.CREDENTIALS -> showPersonalDataStep()
			RegisterStep.TERMS -> showCredentialsStep()
			RegisterStep.VERIFICATION -> registerView.openMainScreen()
            else -> {}
		}
	}

	override fun restoreState(savedInstanceState: Bundle?) {
		if (backendConfigurationInteractor.getRequiresInvitationCode()) {
			resetToAddCodeStep()
			if (backendConfigurationInteractor.isFeatureEnabled) {
                registerView.formatEnteredText()
			}
			// An error saved under extraError is replayed after the code step is shown; the cast
			// throws ClassCastException if the stored value is not an ErrorViewModel.
			if (savedInstanceState != null
					&& savedInstanceState.containsKey("extraError")) {
				processError(savedInstanceState.get("extraError") as ErrorViewModel)
			}
		} else {
			resumePersonalData()
		}
	}

	override fun openPrivacyPolicy() {
		registerView.openWebViewScreen(R.string.privacy_policy, urlCreatorHelper.buildEndpointUrl("privacy"))
	}

    override fun onBack() {
        registerView.openMainScreen()
    }

    override fun openTermsAndConditions() {
        registerView.openWebViewScreen(R.string.terms_and_conditions,urlCreatorHelper.buildEndpointUrl("terms"))
    }

    override fun processError(errorViewModel: ErrorViewModel, tryAgainBlock: () -> Unit) {
        when (errorViewModel.errorType) {
            // Generic, email and password failures all return to the credentials step before the
            // message is shown.
            ErrorTypeEnum.REGISTER_GENERIC -> {
                showCredentialsStep()
                registerView.showGeneralError(errorViewModel.description)
            }
            ErrorTypeEnum.REGISTER_EMAIL -> {
                showCredentialsStep()
                registerView.showEmailError(errorViewModel.description)
            }
            ErrorTypeEnum.REGISTER_PASSWORD -> {
                showCredentialsStep()
                registerView.showCredentialsError(errorViewModel.description)
            }
            ErrorTypeEnum.REGISTER_INVITATION_CODE -> {
                resetToAddCodeStep()
                // Puts back the code that submitRegistration stored in loginState at the code
                // step.
                registerView.setInvitationCode(backendConfigurationInteractor.loginState)
                registerView.showInvitationCodeError(errorViewModel.description)
            }
            else -> super.processError(errorViewModel, tryAgainBlock)
        }
    }

    override fun submitRegistration(invitationCode: String, name: String, surname: String, email: String, password: String) {
        when (currentStep) {
            RegisterStep.ADD_YOUR_CODE -> {
                // The invitation code is stored in the session before any branch runs, so a later
                // invitation-code error can refill the field.
                backendConfigurationInteractor.loginState = invitationCode
                // A missing registration URL falls back to the login URL; if both are null, the
                // OAuth branches skip the launch but still close the screen.
                val registerUrl = backendConfigurationInteractor.getRegistrationUrl() ?: backendConfigurationInteractor.getLoginUrl()
                if (backendConfigurationInteractor.isOAuthProvider()) {
                    registerUrl?.let { performOAuthAuthorizationRequest(it) }
                    registerView.closeScreen()
                } else if (backendConfigurationInteractor.isOAuthImplicitWebView()) {
                    registerUrl?.let { registerView.openRaltaLor(it) }
                    registerView.closeScreen()
                } else {
                    returnToPersonalData()
                }
            }
            RegisterStep.PERSONAL_DATA -> returnToCredentials()
            RegisterStep.CREDENTIALS -> showTermsStep()
            RegisterStep.TERMS -> {
                // Names and email are trimmed but the password is sent unchanged; the invitation
                // code comes from the form argument, not from loginState.
                val userRegistration = UserRegistration()
                userRegistration.invitationCode = invitationCode
                userRegistration.firstName = name.trim()
                userRegistration.lastName = surname.trim()
                userRegistration.email = email.trim()
                userRegistration.password = password
                performSignup(RegistrationRequest(userRegistration))
            }
            else -> {}
        }
    }
}
