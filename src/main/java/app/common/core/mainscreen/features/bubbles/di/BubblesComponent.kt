package app.common.core.mainscreen.features.bubbles.di

import app.bubbles.factory.BubblesFactory
import app.bubbles.factory.BubblesLayoutAttacher
import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the bubbles strip: presenter, view and calendar mapper from BubblesFactory, the shared
 * main screen objects (router, trip planning store, time interactor, ...) from
 * MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [BubblesFactory::class]
)
internal interface BubblesComponent : BubblesLayoutAttacher {

    @Component.Builder
    interface Builder {
        fun parentComponent(mainScreenComponent: MainScreenComponent): Builder
        fun bubblesFactory(bubblesFactory: BubblesFactory): Builder
        fun build(): BubblesComponent
    }

    companion object {
        fun builder(): Builder = DaggerBubblesComponent.builder()
    }
}
