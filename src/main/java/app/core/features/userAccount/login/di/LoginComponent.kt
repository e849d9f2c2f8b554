/*
 * Dagger component in ScreenScope that combines AppComponent, LoginModule and
 * HelpCenterLauncherFactory for the login screen. Its inject methods are inherited from
 * LoginActivityInjector. Unlike its sibling components, it has no builder() shortcut on a
 * companion.
 */
package app.core.features.userAccount.login.di

import io.dortatia.connect.base.di.ScreenScope
import app.login.di.LoginActivityInjector
import app.login.di.LoginModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the login screen; inject(LoginActivity) comes from LoginActivityInjector.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [LoginModule::class, HelpCenterLauncherFactory::class]
)
interface LoginComponent : LoginActivityInjector {

    @Component.Builder
    interface Builder {
        /**
         * The AppComponent must be set; Dagger's build() fails when a required dependency
         * component is missing.
         */
        fun applicationComponent(appComponent: AppComponent): Builder
        fun loginModule(loginModule: LoginModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): LoginComponent
    }
}
