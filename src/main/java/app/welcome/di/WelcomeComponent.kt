/*
 * Wires the welcome screen's Dagger graph from AppComponent's exposed bindings plus WelcomeModule.
 */
package app.welcome.di

import io.dortatia.connect.base.di.ScreenScope
import dagger.Component
import io.dortatia.connect.base.di.AppComponent

/**
 * Graph of the welcome screen; inject(WelcomeActivity) comes from WelcomeActivityInjector.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [WelcomeModule::class]
)
interface WelcomeComponent : WelcomeActivityInjector {

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun welcomeModule(welcomeModule: WelcomeModule): Builder
        /**
         * Throws IllegalStateException if applicationComponent is missing; WelcomeModule is
         * created automatically only when it has a no-argument constructor.
         */
        fun build(): WelcomeComponent
    }

    companion object {
        fun builder(): Builder = DaggerWelcomeComponent.builder()
    }
}
