/*
 * Dagger component that injects ForgotPasswordActivity within ScreenScope. It takes app-wide
 * bindings from AppComponent and screen bindings from ForgotPasswordModule and
 * HelpCenterLauncherFactory. Its Builder needs the app component and both module instances before
 * build() returns the component.
 */
package forgotpassword.di

import io.dortatia.connect.base.di.ScreenScope
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.userAccount.forgotPassword.view.ForgotPasswordActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [ForgotPasswordModule::class, HelpCenterLauncherFactory::class]
)
interface ForgotPasswordComponent {
    fun inject(activity: ForgotPasswordActivity)

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun forgotPasswordModule(forgotPasswordModule: ForgotPasswordModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): ForgotPasswordComponent
    }
}
