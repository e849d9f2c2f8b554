package app.tickets.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the ticket selection: presenter, mapper and view from TicketsModule, the trip planning
 * store, router and resources from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [TicketsModule::class]
)
interface TicketsComponent : TicketsBinder {

    @Component.Builder
    interface Builder {
        fun mainScreenComponent(mainScreenComponent: MainScreenComponent): Builder
        fun module(ticketsModule: TicketsModule): Builder
        fun build(): TicketsComponent
    }
}
