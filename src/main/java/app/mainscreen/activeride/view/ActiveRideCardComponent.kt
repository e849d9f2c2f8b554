package app.mainscreen.activeride.view

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the active ride card: presenter, mapper, timer and view from ActiveRideCardModule, the
 * booking interactor, router, clock and formatter from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [ActiveRideCardModule::class]
)
interface ActiveRideCardComponent : ActiveRideCardBinder
