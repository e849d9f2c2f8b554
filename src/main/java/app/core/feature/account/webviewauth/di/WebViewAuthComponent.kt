/*
 * Dagger component in ScreenScope that builds the web-view login screen's graph from AppComponent,
 * RaltaLorModule and HelpCenterLauncherFactory, and injects it into RaltaLorActivity. builder()
 * hands out the Dagger-generated builder.
 */
package app.core.feature.account.webviewauth.di

import io.dortatia.connect.base.di.ScreenScope
import app.raltalor.di.RaltaLorModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the implicit web-view login (RaltaLor) screen.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [RaltaLorModule::class, HelpCenterLauncherFactory::class]
)
interface WebViewAuthComponent {
    fun inject(activity: RaltaLorActivity)

    @Component.Builder
    interface Builder {
        // The AppComponent must be set; Dagger's build() fails when a required dependency
        // component is missing.
        fun applicationComponent(appComponent: AppComponent): Builder
        fun module(module: RaltaLorModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): WebViewAuthComponent
    }

    companion object {
        /**
         * Delegates to the Dagger-generated builder class for this interface.
         */
        fun builder(): Builder = DaggerWebViewAuthComponent.builder()
    }
}
