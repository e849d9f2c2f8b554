package app.core.ui.screens.main.ride.injection

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import app.ride.injection.RideLayoutCallback
import app.ride.injection.RideModule
import dagger.Component

/**
 * Graph of the ride screen: the presenter and mapper from RideModule, the shared main screen
 * objects (router, booking interactor, ...) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [RideModule::class]
)
interface RideComponent : RideLayoutCallback
