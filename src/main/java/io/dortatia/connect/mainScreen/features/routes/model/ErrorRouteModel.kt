package io.dortatia.connect.mainScreen.features.routes.model

import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode

/**
 * An error card: the route could not be offered, with an optional call to action (main button)
 * and a passenger button (second button).
 */
data class ErrorRouteModel(
    override val id: String,
    override val type: RouteType,
    override val transportMode: TransportMode,
    override val isComparisonBarVisible: Boolean,
    override val comparisonBarHeight: Int,
    val title: String,
    val subtitle: String,
    val description: String,
    val showButtons: Boolean,
    val mainButtonIconId: Int?,
    val mainButtonText: String,
    val mainButtonAccessibilityClickAction: String?,
    val showSecondButton: Boolean,
    val secondButtonText: String,
    val secondButtonContentDescription: String,
    val cannibalisedRouteId: String?
) : RouteModel()
