/*
 * Dagger module that exposes the ForgotPasswordView given to its constructor and binds
 * ForgotPasswordPresenter to ForgotPasswordPresenterImpl. The presenter Dagger builds therefore
 * receives the same view the module was created with.
 */
package forgotpassword.di

import dagger.Module
import dagger.Provides
import forgotpassword.presenter.ForgotPasswordPresenter
import forgotpassword.presenter.ForgotPasswordPresenterImpl
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordView

@Module
class ForgotPasswordModule {

    constructor(forgotPasswordView: ForgotPasswordView) {
        this.forgotPasswordView = forgotPasswordView
    }

    @Provides
    fun getForgotPasswordView(): ForgotPasswordView {
        return forgotPasswordView
    }

    @Provides
    fun provideForgotPasswordPresenter(forgotPasswordPresenter: ForgotPasswordPresenterImpl): ForgotPasswordPresenter {
        return forgotPasswordPresenter
    }

    private val forgotPasswordView: ForgotPasswordView
}
