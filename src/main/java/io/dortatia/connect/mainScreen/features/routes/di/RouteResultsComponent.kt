package io.dortatia.connect.mainScreen.features.routes.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component
import routes.results.di.RouteResultsLayoutInjector
import routes.results.di.RouteResultsModule

/**
 * Graph of the route results pager: the presenter and mappers from RouteResultsModule, the shared
 * main screen objects (router, trip planning store, ...) from MainScreenComponent.
 */
@MainScreenFeatureScope
@Component(
    dependencies = [MainScreenComponent::class],
    modules = [RouteResultsModule::class]
)
interface RouteResultsComponent : RouteResultsLayoutInjector
