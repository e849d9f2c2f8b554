package io.dortatia.connect.mainScreen.features.ride.model

/**
 * Phase of a booked ride as the ride screens show it.
 */
enum class BookingStatus {
    REQUESTED,
    WAITING_FOR_PICKUP,
    GOING_TO_DROPOFF,
    FINISHED
}
