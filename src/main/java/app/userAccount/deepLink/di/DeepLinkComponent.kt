/*
 * Declares the deep link screen's Dagger graph, combining AppComponent's exposed bindings with
 * DeepLinkModule and HelpCenterLauncherFactory, and injects only into DeepLinkActivity.
 */
package app.userAccount.deepLink.di

import io.dortatia.connect.base.di.ScreenScope
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.userAccount.deepLink.view.DeepLinkActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the deep link screen (the OAuth redirect target).
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [DeepLinkModule::class, HelpCenterLauncherFactory::class]
)
interface DeepLinkComponent {
    fun inject(activity: DeepLinkActivity)

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun deepLinkModule(deepLinkModule: DeepLinkModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        // Throws IllegalStateException if applicationComponent was not supplied.
        fun build(): DeepLinkComponent
    }

    companion object {
        fun builder(): Builder = DaggerDeepLinkComponent.builder()
    }
}
