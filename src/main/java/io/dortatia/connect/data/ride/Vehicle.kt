package io.dortatia.connect.data.ride

import io.dortatia.connect.data.Location

/**
 * The vehicle of a booking; location is its last known position.
 */
data class Vehicle(
    val manufacturer: String? = null,
    val model: String? = null,
    val licensePlate: String? = null,
    val location: Location? = null
)
