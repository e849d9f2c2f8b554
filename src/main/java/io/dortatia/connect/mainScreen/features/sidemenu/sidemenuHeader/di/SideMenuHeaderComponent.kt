package io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import app.sidemenu.header.di.SideMenuHeaderBinder
import app.sidemenu.header.di.SideMenuHeaderModule
import dagger.Component

/**
 * Graph of the side menu header: the presenter binding from SideMenuHeaderModule, the shared main
 * screen objects from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [SideMenuHeaderModule::class]
)
interface SideMenuHeaderComponent : SideMenuHeaderBinder {

    @Component.Builder
    interface Builder {
        fun dependencies(mainScreenComponent: MainScreenComponent): Builder
        fun module(sideMenuHeaderModule: SideMenuHeaderModule): Builder
        fun build(): SideMenuHeaderComponent
    }

    companion object {
        fun builder(): Builder = DaggerSideMenuHeaderComponent.builder()
    }
}
