/*
 * Declares the map feature's Dagger graph over MainScreenComponent's exposed bindings and
 * MapFeatureModule, with entry points inherited from MapFeatureLayoutCallback.
 */
package app.mapfeature.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

@MainScreenFeatureScope
@Component(dependencies = [MainScreenComponent::class], modules = [MapFeatureModule::class])
interface MapFeatureComponentFactory : MapFeatureLayoutCallback {

    @Component.Builder
    interface Builder {
        fun mainScreenComponent(mainScreenComponent: MainScreenComponent): Builder
        fun mapFeatureModule(mapFeatureModule: MapFeatureModule): Builder
        /**
         * Throws IllegalStateException if mainScreenComponent was not supplied first, since Dagger
         * cannot create a component dependency itself.
         */
        fun build(): MapFeatureComponentFactory
    }

    companion object {
        fun builder(): Builder = DaggerMapFeatureComponentFactory.builder()
    }
}
