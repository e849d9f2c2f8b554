package io.dortatia.connect.mainScreen.features.ride.model

import io.dortatia.connect.mainScreen.features.routes.model.BookableAccessibilityOptionModel

/**
 * The accessibility options booked with the ride.
 */
data class RideSelectedOptionsModel(
    val optionsContentDescription: String,
    val optionModels: List<BookableAccessibilityOptionModel>
)
