package io.dortatia.connect.data.ride

import io.dortatia.connect.data.Location

/**
 * A live position of the booking's vehicle, sent over the booking websocket.
 */
data class VehicleLocation(
    val location: Location = Location()
)
