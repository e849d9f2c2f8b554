package io.dortatia.connect.data.ride

import io.dortatia.connect.data.Location
import io.dortatia.connect.data.price.Price
import io.dortatia.connect.data.regions.BookableAccessibilityOption
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.utils.time.DateTimeInfo
import java.util.Date

/**
 * A ride asked for but not yet confirmed. bookingId is set once a booking was made for it;
 * processingTime is when the request is expected to be decided. The request stays active until it
 * is rejected or cancelled.
 */
data class BookingRequest(
    val id: String = "",
    val bookingId: String? = null,
    val at: Date? = null,
    val by: DateTimeInfo? = null,
    val from: Location = Location(),
    val to: Location = Location(),
    val passengerCount: Int = 0,
    val price: Price = Price(),
    val status: String = "",
    val tariffs: List<Tariff>? = null,
    val bookableAccessibilityOptions: List<BookableAccessibilityOption> = emptyList(),
    val createdAt: Date = Date(),
    val processingTime: Date = Date()
) {
    val isActive: Boolean
        get() = status != "rejected" && status != "cancelled"
}
