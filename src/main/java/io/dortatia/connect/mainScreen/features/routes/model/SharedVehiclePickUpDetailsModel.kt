package io.dortatia.connect.mainScreen.features.routes.model

import androidx.annotation.ColorInt

/**
 * Vehicles available at the pick-up station.
 */
data class SharedVehiclePickUpDetailsModel(
    val pickUpNumberOfVehicles: String,
    val pickUpNumberOfVehiclesTitle: String,
    @ColorInt val color: Int
)
