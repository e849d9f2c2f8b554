package io.dortatia.connect.mainScreen.features.ride.model

/**
 * Price, passengers and payment of the ride, and the ticket deep link when the ride has one.
 */
data class RideBookingInformationModel(
    val priceText: String,
    val numberOfPassengers: String,
    val paymentMethodText: String?,
    val paymentMethodIconContentDescription: String?,
    val paymentMethodImageResourceId: Int?,
    val isPaymentMethodInformationVisible: Boolean,
    val tariffTicketDeepLinkName: String?,
    val tariffTicketDeepLinkString: String?
)
