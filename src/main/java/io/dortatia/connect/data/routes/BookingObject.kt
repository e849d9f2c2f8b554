/*
 * Groups two locations, an optional date, string-keyed integer maps and a reassignable list of
 * call providers.
 */
package io.dortatia.connect.data.routes

import io.dortatia.connect.data.Location
import java.util.Date

data class BookingObject(
    val from: Location,
    val to: Location,
    val at: Date?,
    val by: String,
    val passengerCount: Int,
    val tariffs: Map<String, Int>,
    val bookableAccessibilityOptions: Map<String, Int>,
    var callableAt: List<CallProvider>
)
