/*
 * Dagger component that injects ExternalAuthActivity within ScreenScope. It takes app-wide
 * bindings from AppComponent and screen bindings from ExternalAuthModule,
 * HelpCenterLauncherFactory and OauthLauncherFactory. Callers get the Builder through builder(),
 * supply the app component and each module instance, then call build() and inject the activity.
 */
package externalauth.di

import io.dortatia.connect.base.di.ScreenScope
import app.auth.deeplink.OauthLauncherFactory
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [ExternalAuthModule::class, HelpCenterLauncherFactory::class, OauthLauncherFactory::class]
)
interface ExternalAuthComponent {
    fun inject(activity: ExternalAuthActivity)

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun externalAuthModule(externalAuthModule: ExternalAuthModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun oauthLauncherFactory(oauthLauncherFactory: OauthLauncherFactory): Builder
        fun build(): ExternalAuthComponent
    }

    companion object {
        fun builder(): Builder = DaggerExternalAuthComponent.builder()
    }
}
