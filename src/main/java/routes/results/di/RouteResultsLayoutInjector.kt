/*
 * Declares the inject entry point for RouteResultsLayout's dependencies.
 */
package routes.results.di

import io.dortatia.connect.mainScreen.features.routes.view.RouteResultsLayout

interface RouteResultsLayoutInjector {

    fun inject(routeResultsLayout: RouteResultsLayout)
}
