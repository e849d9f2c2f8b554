package io.dortatia.connect.mainScreen.features.planner.di

import app.map.mapping.MapStringPlaceMapper
import app.planner.presenter.PlannerPresenter
import app.planner.presenter.PlannerPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.mainScreen.features.planner.view.PlannerView

/**
 * Binds the planner layout given at construction, its presenter and the mapper that turns a place
 * into the text of a planner field.
 */
@Module
class PlannerViewModule(private val plannerView: PlannerView) {

    @Provides
    fun providePlannerView(): PlannerView = plannerView

    @Provides
    fun providePlannerPresenter(plannerPresenter: PlannerPresenterImpl): PlannerPresenter = plannerPresenter

    @Provides
    fun providePlannerFieldMapper(): BasePlaceMapper<String> = MapStringPlaceMapper()
}
