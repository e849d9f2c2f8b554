/*
 * Pairs a fuel amount with its unit string. The companion holds the unit values for percentage and
 * kilometers.
 */
package io.dortatia.connect.data.routes

data class SharedVehicleFuelLevel(
    val amount: Int?,
    val unit: String?
) {
    companion object {
        const val PERCENTAGE = "percentage"
        const val KILOMETERS = "km"
    }
}
