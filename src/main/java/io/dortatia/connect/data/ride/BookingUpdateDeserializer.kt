/*
 * Turns one websocket message into a BookingUpdate by switching on its event name. Status payloads
 * are read as plain strings. Locations, dates, destination and segment lists and errors go back
 * through the deserialization context. A message without an event, or with an unknown one, yields
 * null, so callers must handle null updates.
 */
package io.dortatia.connect.data.ride

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.routes.Segment
import java.lang.reflect.Type
import java.util.Date

/**
 * Reads a websocket message {"event": name, "data": payload}. The payload is read with the
 * calling Gson, so dates use its date format and fields its naming policy. An unknown event gives
 * null.
 */
class BookingUpdateDeserializer : JsonDeserializer<BookingUpdate> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): BookingUpdate? {
        // asJsonObject throws when the message is not a JSON object, for example an array or a
        // bare string.
        val message = json.asJsonObject
        val data = message.get(DATA)
        // The safe call sends a message with no event field to the else branch instead of
        // throwing.
        return when (message.get(EVENT)?.asString) {
            VEHICLE_LOCATION -> VehicleLocationUpdate(context.deserialize(data, VehicleLocation::class.java))
            BOOKING_STATUS -> BookingStatusUpdate(data.asString)
            PICKUP_TASK_STATUS -> PickupTaskStatusUpdate(data.asString)
            PICKUP_TASK_ETA -> PickupTaskETAUpdate(context.deserialize(data, Date::class.java))
            DROPOFF_TASK_STATUS -> DropoffTaskStatusUpdate(data.asString)
            DROPOFF_TASK_ETA -> DropoffTaskETAUpdate(context.deserialize(data, Date::class.java))
            // The anonymous TypeToken keeps the generic element type, so Gson builds Destination
            // objects rather than untyped maps.
            BOOKING_DESTINATIONS -> BookingDestinationsUpdate(
                context.deserialize(data, object : TypeToken<List<Destination>>() {}.type)
            )
            BOOKING_SEGMENTS -> BookingSegmentsUpdate(
                context.deserialize(data, object : TypeToken<List<Segment>>() {}.type)
            )
            ERROR -> BookingUpdateError(context.deserialize(data, ErrorDataModel::class.java))
            else -> null
        }
    }

    /**
     * Event names as sent by the server.
     */
    companion object {
        /**
         * These two are keys present in every message; the remaining constants are values of its
         * event field.
         */
        const val EVENT = "event"
        const val DATA = "data"
        const val VEHICLE_LOCATION = "vehicle_location"
        const val BOOKING_STATUS = "booking_status"
        const val PICKUP_TASK_STATUS = "pickup_task_status"
        const val PICKUP_TASK_ETA = "pickup_task_eta"
        const val DROPOFF_TASK_STATUS = "dropoff_task_status"
        const val DROPOFF_TASK_ETA = "dropoff_task_eta"
        const val BOOKING_DESTINATIONS = "booking_destinations"
        const val BOOKING_SEGMENTS = "booking_segments"
        const val ERROR = "error"
    }
}
