/*
 * Builds a ScreenScope graph for the permissions screen on top of the app graph. The builder's
 * setters are named dependencies and module here.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.di

import io.dortatia.connect.base.di.ScreenScope
import app.permissions.di.PermissionsActivityInjector
import app.permissions.di.PermissionsModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent

/**
 * Graph of PermissionsActivity: the presenter binding from PermissionsModule, the
 * AnalyticsController from the app graph.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [PermissionsModule::class]
)
interface PermissionsComponent : PermissionsActivityInjector {

    /**
     * build() throws IllegalStateException when dependencies was not called, since Dagger cannot
     * create the AppComponent itself.
     */
    @Component.Builder
    interface Builder {
        fun dependencies(appComponent: AppComponent): Builder
        fun module(permissionsModule: PermissionsModule): Builder
        fun build(): PermissionsComponent
    }

    companion object {
        fun builder(): Builder = DaggerPermissionsComponent.builder()
    }
}
