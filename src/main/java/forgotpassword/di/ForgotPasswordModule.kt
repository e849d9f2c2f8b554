package forgotpassword.di

import forgotpassword.presenter.ForgotPasswordPresenter
import forgotpassword.presenter.ForgotPasswordPresenterImpl
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordView

/**
 * Holds the activity's view so the presenter receives that instance.
 */
class ForgotPasswordModule {

    constructor(forgotPasswordView: ForgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView
    }

    fun getForgotPasswordView(): ForgotPasswordView {
        return forgotPasswordView
    }

    /**
     * Exposes the concrete presenter through its interface.
     */
    fun provideForgotPasswordPresenter(forgotPasswordPresenter: ForgotPasswordPresenterImpl): ForgotPasswordPresenter {
        return forgotPasswordPresenter
    }

    private val forgotPasswordView: ForgotPasswordView
}
