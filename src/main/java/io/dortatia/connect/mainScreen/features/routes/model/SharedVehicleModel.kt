package io.dortatia.connect.mainScreen.features.routes.model

/**
 * The vehicle of a shared-vehicle route; every shown field is optional.
 */
data class SharedVehicleModel(
    val vehicleTitle: String?,
    val vehicleSubtitle: String?,
    val vehiclePlate: String?,
    val engineTypeIconResourceId: Int?,
    val vehicleEngineLevel: String?
)
