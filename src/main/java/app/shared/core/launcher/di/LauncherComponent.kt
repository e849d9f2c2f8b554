/*
 * Declares the launcher screen's Dagger graph over AppComponent with LauncherModule and
 * HelpCenterLauncherFactory, injecting into LauncherActivity.
 */
package app.shared.core.launcher.di

import io.dortatia.connect.base.di.ScreenScope
import app.shared.core.common.module.LauncherModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [LauncherModule::class, HelpCenterLauncherFactory::class]
)
interface LauncherComponent {

    fun inject(activity: LauncherActivity)

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun launcherModule(launcherModule: LauncherModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        // Throws IllegalStateException if applicationComponent or launcherModule is missing, since
        // LauncherModule has no no-argument constructor.
        fun build(): LauncherComponent
    }

    companion object {
        fun builder(): Builder = DaggerLauncherComponent.builder()
    }
}
