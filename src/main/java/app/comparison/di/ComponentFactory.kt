package app.comparison.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the mode comparison bar: presenter, view and mapper from ModeComparisonModule, the
 * shared main screen objects (router, trip planning store, ...) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [ModeComparisonModule::class]
)
interface ComponentFactory : ModeComparisonLayoutListener {

    @Component.Builder
    interface Builder {
        fun mainScreenComponent(mainScreenComponent: MainScreenComponent): Builder
        fun modeComparisonModule(modeComparisonModule: ModeComparisonModule): Builder
        fun build(): ComponentFactory
    }

    companion object {
        fun builder(): Builder = DaggerComponentFactory.builder()
    }
}
