/*
 * Provides the field's view as passed at construction, binds PlannerFieldPresenterImpl to its
 * interface, and creates a TextChangeWatcher.
 */
package io.dortatia.connect.mainScreen.features.planner.plannerField.di

import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.planner.plannerField.presenter.PlannerFieldPresenter
import io.dortatia.connect.mainScreen.features.planner.plannerField.presenter.PlannerFieldPresenterImpl
import io.dortatia.connect.mainScreen.features.planner.plannerField.view.PlannerFieldView
import io.dortatia.connect.utils.ui.TextChangeWatcher

/**
 * One module per planner field: its view, its presenter and the watcher of its edit text.
 */
@Module
internal class PlannerFieldModule(private val plannerFieldView: PlannerFieldView) {

    /**
     * Returns the same view instance for every injection in this graph.
     */
    @Provides
    fun providePlannerFieldView(): PlannerFieldView = plannerFieldView

    @Provides
    fun providePlannerFieldPresenter(plannerFieldPresenter: PlannerFieldPresenterImpl): PlannerFieldPresenter = plannerFieldPresenter

    /**
     * Not scoped, so each request within the graph gets its own watcher.
     */
    @Provides
    fun provideTextChangeWatcher(): TextChangeWatcher = TextChangeWatcher()
}
