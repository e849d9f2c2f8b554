/*
 * Represents a ride in one of three states: a confirmed booking with its route segments and
 * payment, a pending booking request with the same extras, or a finished ride with no data. Each
 * shared property checks the subtype, so callers can read time, places, price, status and other
 * details without casting. The finished case answers with null, an empty list or "closed". For
 * confirmed bookings, the start and end places come from the route segments first and fall back to
 * the booking's request.
 */
package io.dortatia.connect.data.ride

import io.dortatia.connect.data.Location
import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper
import io.dortatia.connect.data.price.Price
import io.dortatia.connect.data.regions.BookableAccessibilityOption
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.data.routes.firstLocation
import io.dortatia.connect.data.routes.lastLocation
import io.dortatia.connect.utils.time.DateTimeInfo
import java.util.Date

sealed class BookedRide {

    /**
     * Confirmed booking whose request may be absent, so values taken from the request, such as at
     * and by, can still be null here.
     */
    data class BookingWrapper(
        override val error: ErrorDataModel? = null,
        val booking: Booking,
        val segments: List<Segment>,
        val payment: Payment?,
    ) : BookedRide(), ErrorDataModelWrapper

    /**
     * Booking not yet confirmed; unlike BookingWrapper it has no destinations or vehicle, so those
     * properties read as null.
     */
    data class BookingRequestWrapper(
        override val error: ErrorDataModel? = null,
        val bookingRequest: BookingRequest,
        val segments: List<Segment>,
        val payment: Payment?,
    ) : BookedRide(), ErrorDataModelWrapper

    /**
     * Carries no data, so every shared property returns its empty default.
     */
    object FinishedRide : BookedRide()

    val at: Date?
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.bookingRequest?.at
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.at
            else -> null
        }

    val bookableAccessibilityOptions: List<BookableAccessibilityOption>
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.bookableAccessibilityOptions
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.bookableAccessibilityOptions
            else -> emptyList()
        }

    val by: DateTimeInfo?
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.bookingRequest?.by
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.by
            else -> null
        }

    val destinations: List<Destination>?
        get() = if (this is BookedRide.BookingWrapper) this.booking.destinations else null

    val from: Location?
        get() = when {
            // Start of the first segment; if there are no segments or the first has no start
            // location, the request's from is used instead.
            this is BookedRide.BookingWrapper -> this.segments.firstOrNull()?.firstLocation() ?: this.booking.bookingRequest?.from
            // No fallback here: with no segments, or no start on the first one, the result is
            // null.
            this is BookedRide.BookingRequestWrapper -> this.segments.firstOrNull()?.firstLocation()
            else -> null
        }

    val ridePassengerCount: Int?
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.passengerCount
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.passengerCount
            else -> null
        }

    val ridePayment: Payment?
        get() = when {
            this is BookedRide.BookingWrapper -> this.payment
            this is BookedRide.BookingRequestWrapper -> this.payment
            else -> null
        }

    val ridePrice: Price?
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.price
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.price
            else -> null
        }

    val rideSegments: List<Segment>
        get() = when {
            this is BookedRide.BookingWrapper -> this.segments
            this is BookedRide.BookingRequestWrapper -> this.segments
            else -> emptyList()
        }

    /**
     * Raw status string; getCurrentBookingStatus compares the booking's status against "open" and
     * "reserved".
     */
    val rideStatus: String
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.status
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.status
            else -> "closed"
        }

    val rideTariffs: List<Tariff>?
        get() = when {
            this is BookedRide.BookingWrapper -> this.booking.tariffs
            this is BookedRide.BookingRequestWrapper -> this.bookingRequest.tariffs
            else -> null
        }

    val to: Location?
        get() = when {
            // Mirrors from: end of the last segment, else the request's to; the request wrapper
            // has no fallback.
            this is BookedRide.BookingWrapper -> this.segments.lastOrNull()?.lastLocation() ?: this.booking.bookingRequest?.to
            this is BookedRide.BookingRequestWrapper -> this.segments.lastOrNull()?.lastLocation()
            else -> null
        }

    val vehicle: Vehicle?
        get() = if (this is BookedRide.BookingWrapper) this.booking.vehicle else null

}
