package io.dortatia.connect.data.routes

/**
 * A vehicle model offered on a shared-vehicle segment; engineType is "electric" or "ice".
 */
data class SharedVehicleOption(
    val manufacturer: String? = null,
    val model: String? = null,
    val engineType: String? = null,
    val vehicles: List<SharedVehicle>? = null
)
