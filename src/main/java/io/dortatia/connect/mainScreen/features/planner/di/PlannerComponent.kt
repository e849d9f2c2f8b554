/*
 * Dagger graph for the planner layout, built on the main screen component and a planner view
 * module that carries that layout.
 */
package io.dortatia.connect.mainScreen.features.planner.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import io.dortatia.connect.mainScreen.features.planner.view.PlannerLayout

@MainScreenFeatureScope
@Component(dependencies = [MainScreenComponent::class], modules = [PlannerViewModule::class])
interface PlannerComponent {

    fun inject(plannerLayout: PlannerLayout)

    /**
     * Both setters must be called before build, because neither the parent component nor the
     * module can be created by default.
     */
    @Component.Builder
    interface Builder {
        fun parentComponent(mainScreenComponent: MainScreenComponent): Builder
        fun plannerViewModule(plannerViewModule: PlannerViewModule): Builder
        fun build(): PlannerComponent
    }

    companion object {
        fun builder(): Builder = DaggerPlannerComponent.builder()
    }
}
