package quaririx.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the booked rides list: presenter, mapper and view from QuariRixModule, the booking
 * interactor, router, clock and formatter from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [QuariRixModule::class]
)
interface UpcomingRidesComponent : QuariRixLayoutInjector
