package io.dortatia.connect.mainScreen.features.welvaNix.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import welvanix.di.WelvaNixInjector
import welvanix.di.WelvaNixModule

/**
 * Graph of the operating-hours sheet: presenter, mapper and view from WelvaNixModule, the trip
 * planning store, router and location from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [WelvaNixModule::class]
)
interface WelvaNixComponent : WelvaNixInjector
