package io.dortatia.connect.data.ride

import io.dortatia.connect.data.price.Price
import io.dortatia.connect.data.regions.BookableAccessibilityOption
import io.dortatia.connect.data.routes.Tariff

/**
 * A confirmed booking. "open" and "reserved" are its active states; "closed", "cancelled",
 * "reservation_expired" and "reservation_rejected" end it. websocketsEventsUrl is where its live
 * updates are streamed.
 */
data class Booking(
    val id: String = "",
    val status: String = "",
    val bookingRequest: BookingRequest? = null,
    val bookableAccessibilityOptions: List<BookableAccessibilityOption> = emptyList(),
    val destinations: List<Destination>? = null,
    val passengerCount: Int = 0,
    val price: Price = Price(),
    val tariffs: List<Tariff>? = null,
    val vehicle: Vehicle? = null,
    val driver: Driver? = null,
    val cancellation: BookingCancellation? = null,
    val websocketsEventsUrl: String? = null
) {
    val isActive: Boolean
        get() = status == "open" || status == "reserved"

    val isOpen: Boolean
        get() = status == "open"
}

fun Booking.isReserved(): Boolean = status == "reserved"
