package io.dortatia.connect.data.ride

import io.dortatia.connect.data.Location

/**
 * One of the vehicle's next stops, in driving order. relationshipToBooking tells whether it is
 * this booking's "pickup", its "dropoff" or a stop for someone else.
 */
data class Destination(
    val relationshipToBooking: String = "",
    val location: Location = Location()
)
