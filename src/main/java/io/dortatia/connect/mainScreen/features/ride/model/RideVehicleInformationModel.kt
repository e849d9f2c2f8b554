package io.dortatia.connect.mainScreen.features.ride.model

/**
 * Driver and vehicle of a confirmed booking; driverImageLink is the driver photo URL.
 */
data class RideVehicleInformationModel(
    val driverName: String,
    val vehicleInformation: String,
    val vehicleInformationContentDescription: String,
    val licensePlate: String,
    val licensePlateContentDescription: String,
    val driverImageLink: String?
)
