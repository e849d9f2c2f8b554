package io.dortatia.connect.mainScreen.features.routes.model

import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode

/**
 * One page of the route results pager: a route card (NormalRouteModel) or an error card
 * (ErrorRouteModel).
 */
sealed class RouteModel {
    abstract val id: String
    abstract val type: RouteType
    abstract val transportMode: TransportMode
    abstract val isComparisonBarVisible: Boolean
    abstract val comparisonBarHeight: Int
}
