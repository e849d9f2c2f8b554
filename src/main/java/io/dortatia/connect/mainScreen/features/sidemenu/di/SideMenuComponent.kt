package io.dortatia.connect.mainScreen.features.sidemenu.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import sidemenu.di.SideMenuLayoutInjector
import sidemenu.di.SideMenuModule

/**
 * Graph of the side menu drawer: the presenter binding from SideMenuModule, the shared main screen
 * objects (router, session, configuration, ...) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [SideMenuModule::class]
)
interface SideMenuComponent : SideMenuLayoutInjector {

    @Component.Builder
    interface Builder {
        fun dependencies(mainScreenComponent: MainScreenComponent): Builder
        fun module(sideMenuModule: SideMenuModule): Builder
        fun build(): SideMenuComponent
    }

    companion object {
        fun builder(): Builder = DaggerSideMenuComponent.builder()
    }
}
