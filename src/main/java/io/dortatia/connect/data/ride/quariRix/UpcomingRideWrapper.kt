package io.dortatia.connect.data.ride.quariRix

/**
 * One entry of the upcoming rides list.
 */
data class UpcomingRideWrapper(
    val upcomingRide: UpcomingRide = UpcomingRide()
)
