package io.dortatia.connect.mainScreen.features.routes.model

import androidx.annotation.ColorInt

/**
 * Free parking spots at the drop-off station.
 */
data class SharedVehicleDropOffDetailsModel(
    val dropOffNumberOfParkingSpots: String,
    @ColorInt val color: Int
)
