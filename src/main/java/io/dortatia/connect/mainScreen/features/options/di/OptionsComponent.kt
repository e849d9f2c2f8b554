package io.dortatia.connect.mainScreen.features.options.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import io.dortatia.connect.mainScreen.features.options.view.OptionsLayout

/**
 * Graph of the ride options screen: presenter and adapter from OptionsModule, the shared main
 * screen objects (router, trip planning store, session) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [OptionsModule::class]
)
internal interface OptionsComponent {

    fun inject(optionsLayout: OptionsLayout)
}
