/*
 * Each booking websocket event is one subclass of a sealed class, so a consumer can handle every
 * kind in an exhaustive when. Status updates carry the raw status string, ETA updates a date, and
 * errors the server's error model.
 */
package io.dortatia.connect.data.ride

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.routes.Segment
import java.util.Date

/**
 * One event of the booking websocket. BookingUpdateDeserializer picks the subclass from the
 * message's event name.
 */
sealed class BookingUpdate

data class VehicleLocationUpdate(val data: VehicleLocation) : BookingUpdate()

data class BookingStatusUpdate(val data: String) : BookingUpdate()

data class PickupTaskStatusUpdate(val data: String) : BookingUpdate()

/**
 * The date is parsed with the date format of the Gson that reads the message.
 */
data class PickupTaskETAUpdate(val data: Date) : BookingUpdate()

data class DropoffTaskStatusUpdate(val data: String) : BookingUpdate()

data class DropoffTaskETAUpdate(val data: Date) : BookingUpdate()

data class BookingDestinationsUpdate(val data: List<Destination>) : BookingUpdate()

data class BookingSegmentsUpdate(val data: List<Segment>) : BookingUpdate()

data class BookingUpdateError(val error: ErrorDataModel) : BookingUpdate()
