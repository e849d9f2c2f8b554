package io.dortatia.connect.mainScreen.features.ride.model

/**
 * The cancel section: whether cancelling is possible now, and the disclaimer shown with it.
 */
data class RideCancellationModel(
    val isEnabled: Boolean,
    val disclaimer: String?
)
