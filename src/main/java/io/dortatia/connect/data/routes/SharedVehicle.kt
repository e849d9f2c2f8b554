/*
 * Describes a shared vehicle. Every field is nullable and has no default, so each one must be
 * passed.
 */
package io.dortatia.connect.data.routes

data class SharedVehicle(
    val label: String?,
    val licensePlate: String?,
    val fuelLevel: SharedVehicleFuelLevel?
)
