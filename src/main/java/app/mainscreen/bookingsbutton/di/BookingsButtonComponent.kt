package app.mainscreen.bookingsbutton.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the "N booked rides" button: presenter, mapper and view from BookingsButtonModule, the
 * booking interactor, router and analytics from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [BookingsButtonModule::class]
)
interface BookingsButtonComponent : BookingsButtonListener {

    companion object {
        fun builder(): Builder = DaggerBookingsButtonComponent.builder()
    }

    @Component.Builder
    interface Builder {
        fun mainScreenComponent(mainScreenComponent: MainScreenComponent): Builder
        fun bookingsButtonModule(bookingsButtonModule: BookingsButtonModule): Builder
        fun build(): BookingsButtonComponent
    }
}
