/*
 * Builds the registration screen's Dagger graph from AppComponent's exposed bindings,
 * RegisterModule and two launcher factory modules, one for the help center and one for OAuth.
 */
package app.register.di

import io.dortatia.connect.base.di.ScreenScope
import app.auth.deeplink.OauthLauncherFactory
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the registration screen; inject(RegisterActivity) comes from RegisterActivityInjector.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [RegisterModule::class, HelpCenterLauncherFactory::class, OauthLauncherFactory::class]
)
interface RegisterComponent : RegisterActivityInjector {

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun registerModule(registerModule: RegisterModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun oauthLauncherFactory(oauthLauncherFactory: OauthLauncherFactory): Builder
        fun build(): RegisterComponent
    }

    companion object {
        fun builder(): Builder = DaggerRegisterComponent.builder()
    }
}
