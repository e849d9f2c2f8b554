package io.dortatia.connect.data.ride.quariRix

import io.dortatia.connect.data.price.Price

/**
 * A summary of one of the user's rides. bookingId is null while only the request exists. The
 * estimated times are kept as the server's strings.
 */
data class UpcomingRide(
    val bookingId: String? = null,
    val bookingRequestId: String = "",
    val status: String = "",
    val price: Price? = null,
    val locations: Locations = Locations()
) {
    data class Locations(
        val pickup: RideLocation = RideLocation(),
        val dropoff: RideLocation = RideLocation()
    )

    data class RideLocation(
        val estimatedTime: String = "",
        val address: String = ""
    )
}

/**
 * Only rides that ended without taking place can be dismissed from the list.
 */
fun UpcomingRide.isDismissible(): Boolean =
    status == "rejected" || status == "cancelled" || status == "reservation_rejected" || status == "reservation_expired"
