/*
 * Holds what the map needs for one booking: its status, optional route models for the requested
 * ride, pickup, dropoff and destinations, the vehicle path, a brand color and the pickup committed
 * time.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.model

import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus

data class MapBookingModel(
        val currentStatus: BookingStatus,
        val requestedRideRouteModel: MapRouteModel?,
        val pickupRouteModel: MapRouteModel?,
        val dropoffRouteModel: MapRouteModel?,
        val destinationsRouteModel: MapRouteModel?,
        val mapVehiclePathModel: MapVehiclePathModel?,
        val brandColor: Int,
        val pickupCommittedTime: Long)
