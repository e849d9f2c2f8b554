/*
 * Dagger graph of the splash screen: app-wide objects from AppComponent, help center dialog
 * bindings and the splash presenter, injected into SplashScreenActivity.
 */
package io.dortatia.connect.splashScreen.di

import io.dortatia.connect.base.di.ScreenScope
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.splashScreen.view.SplashScreenActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [HelpCenterLauncherFactory::class, SplashModule::class]
)
interface SplashComponent {
    fun inject(activity: SplashScreenActivity)
}
