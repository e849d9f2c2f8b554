/*
 * Holds a segment's own type string and its shared-vehicle options, which are empty by default.
 */
package io.dortatia.connect.data.routes

data class SegmentProperties(
    val type: String = "",
    val vehicleOptions: List<SharedVehicleOption> = emptyList()
)
