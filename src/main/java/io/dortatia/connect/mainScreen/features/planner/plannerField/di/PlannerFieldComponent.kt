/*
 * Injects one planner field layout from PlannerFieldModule and the objects MainScreenComponent
 * exposes, within the main screen feature scope.
 */
package io.dortatia.connect.mainScreen.features.planner.plannerField.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import io.dortatia.connect.mainScreen.features.planner.plannerField.view.PlannerFieldLayout

@MainScreenFeatureScope
@Component(dependencies = [MainScreenComponent::class], modules = [PlannerFieldModule::class])
internal interface PlannerFieldComponent {

    fun inject(plannerFieldLayout: PlannerFieldLayout)
}
