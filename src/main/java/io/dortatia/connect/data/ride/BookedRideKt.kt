/*
 * Derives ride-level facts from a BookedRide: pickup and dropoff are the first and last stops of
 * the rideshare segment, and the display status combines the booking status with the pickup stop's
 * task status. Only confirmed bookings can be open or cancelled by the passenger.
 */
@file:JvmName("BookedRideKt")

package io.dortatia.connect.data.ride

import io.dortatia.connect.data.routes.Stop
import io.dortatia.connect.data.routes.getRideshareSegment
import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus

fun BookedRide.getDropoffStop(): Stop? = rideSegments.getRideshareSegment()?.stops?.lastOrNull()

fun BookedRide.getPickupStop(): Stop? = rideSegments.getRideshareSegment()?.stops?.firstOrNull()

fun BookedRide.isActive(): Boolean = when {
    this is BookedRide.BookingWrapper -> this.booking.isActive
    this is BookedRide.BookingRequestWrapper -> this.bookingRequest.isActive
    else -> false
}

fun BookedRide.isCancelledByPassenger(): Boolean = (this as? BookedRide.BookingWrapper)?.booking?.cancellation?.by?.role == BookingCancellation.By.Role.PASSENGER

fun BookedRide.isOpen(): Boolean = (this as? BookedRide.BookingWrapper)?.booking?.isOpen ?: false

fun BookedRide.getCurrentBookingStatus(): BookingStatus = when {
    this is BookedRide.BookingWrapper -> when {
        this.booking.status == "open" -> when {
            // An open booking whose pickup task is still open is waiting for pickup; otherwise,
            // including when there is no pickup stop, the passenger is treated as riding to
            // dropoff.
            this.getPickupStop()?.task?.status == "open" -> BookingStatus.WAITING_FOR_PICKUP
            else -> BookingStatus.GOING_TO_DROPOFF
        }
        this.booking.status == "reserved" -> BookingStatus.REQUESTED
        else -> BookingStatus.FINISHED
    }
    this is BookedRide.BookingRequestWrapper -> BookingStatus.REQUESTED
    else -> BookingStatus.FINISHED
}
