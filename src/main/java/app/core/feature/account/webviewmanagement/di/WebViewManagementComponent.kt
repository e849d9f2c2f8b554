/*
 * Dagger component in ScreenScope that combines AppComponent, DraleTroModule and
 * HelpCenterLauncherFactory for the account-management web view. Its inject methods are inherited
 * from DraleTroActivityInjector. builder() hands out the Dagger-generated builder.
 */
package app.core.feature.account.webviewmanagement.di

import io.dortatia.connect.base.di.ScreenScope
import app.draletro.di.DraleTroActivityInjector
import app.draletro.di.DraleTroModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the account-management web view (DraleTro); inject comes from DraleTroActivityInjector.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [DraleTroModule::class, HelpCenterLauncherFactory::class]
)
interface WebViewManagementComponent : DraleTroActivityInjector {

    @Component.Builder
    interface Builder {
        /**
         * The AppComponent must be set; Dagger's build() fails when a required dependency
         * component is missing.
         */
        fun applicationComponent(appComponent: AppComponent): Builder
        fun module(module: DraleTroModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): WebViewManagementComponent
    }

    companion object {
        /**
         * Delegates to the Dagger-generated builder class for this interface.
         */
        fun builder(): Builder = DaggerWebViewManagementComponent.builder()
    }
}
