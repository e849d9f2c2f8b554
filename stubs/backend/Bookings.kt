// Bookings of the backend stand-in (see Backend.kt). A booking request is decided at its processing
// time: it becomes an open booking with a vehicle and driver, which then moves on by itself, one
// state every `stepMillis` (vehicle on its way, at the pickup and passenger picked up, passenger
// dropped off and booking closed). Each change goes out as {"event", "data"} messages on the
// booking's websocket, served on loopback by the Java-WebSocket library. Dispatching real vehicles
// is not rebuilt: the vehicle drives a straight line towards the pickup and then to the dropoff.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Date
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class Bookings(private val backend: Backend, private val planner: RoutePlanner, private val gson: Gson) {
    // Settings tests may change.
    /** How long each state of an open booking lasts. */
    var stepMillis = 20_000L
    /**
     * What a request becomes at its processing time: "open" (a vehicle is sent), "rejected" (no
     * vehicle free), "reservation_expired", "reservation_rejected" (the payment was refused), or
     * "cancelled" (opened, then cancelled by the driver one step later).
     */
    var decision = "open"

    private class Ride(val account: Account, var request: Map<String, Any?>, val segments: List<Map<String, Any?>>) {
        val id get() = request["id"] as String
        var bookingId: String? = null
        var status = "requested"
        var step = 0
        var cancelledBy: String? = null
    }

    private val rides = LinkedHashMap<String, Ride>()
    private var bookingCount = 0
    private val clock = Executors.newSingleThreadScheduledExecutor { Thread(it, "bookings").apply { isDaemon = true } }
    private val started = CountDownLatch(1)
    private val sockets = object : WebSocketServer(InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = synchronized(backend) {
            val ride = rides.values.find { "/bookings/${it.bookingId}/events" == handshake.resourceDescriptor && it.status == "open" }
            if (ride == null) conn.close(1008, "No open booking") else {
                conn.setAttachment(ride.bookingId)
                events(ride).forEach { conn.send(it) }
            }
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
        override fun onMessage(conn: WebSocket, message: String) {}
        override fun onError(conn: WebSocket?, ex: Exception) {}
    }

    fun start() {
        sockets.isReuseAddr = true
        sockets.start()
        started.await(10, TimeUnit.SECONDS)
    }

    fun stop() {
        clock.shutdownNow()
        sockets.stop(1000)
    }

    /** POST passenger/v1/booking_requests: plans the ride, lists it as upcoming and decides it at its processing time. */
    fun request(account: Account, body: JsonObject): Map<String, Any?> {
        val (request, segments) = planner.bookingRequest(body)
        val ride = Ride(account, request, segments)
        rides[ride.id] = ride
        val delay = (request["processing_time"] as Date).time - System.currentTimeMillis()
        clock.schedule({ synchronized(backend) { decide(ride) } }, maxOf(0, delay), TimeUnit.MILLISECONDS)
        return requestJson(ride)
    }

    fun requestJson(account: Account, requestId: String) =
        requestJson(rides[requestId]?.takeIf { it.account == account } ?: throw ApiError(404, "NOT_FOUND", "Unknown booking request"))

    fun booking(account: Account, bookingId: String): Map<String, Any?> {
        val ride = rides.values.find { it.account == account && it.bookingId == bookingId } ?: throw ApiError(404, "NOT_FOUND", "Unknown booking")
        return mapOf("booking" to bookingJson(ride), "segments" to bookingSegments(ride), "payment" to payment(ride.account))
    }

    /** The rides of an account that are still to come or ended without taking place, newest last. */
    fun upcoming(account: Account) = rides.values.filter { it.account == account && it.status != "closed" }.map { ride ->
        val stops = stops(ride)
        mapOf("upcoming_ride" to mapOf(
            "booking_id" to ride.bookingId, "booking_request_id" to ride.id, "price" to ride.request["price"],
            "status" to if (ride.status == "open") "confirmed" else ride.status,
            "locations" to mapOf("pickup" to stops.first(), "dropoff" to stops.last()).mapValues { (_, stop) -> mapOf(
                "estimated_time" to planner.isoFormat(stop["estimated_time"] as Date),
                "address" to (stop["location"] as Map<*, *>).let { it["address"] ?: it["name"] })
            }
        ))
    }

    /** PATCH .../booking_requests/{id}/cancellation and .../bookings/{id}/cancellation by the passenger. */
    fun cancel(account: Account, requestId: String?, bookingId: String?) {
        val ride = rides.values.find { it.account == account && (it.id == requestId || (bookingId != null && it.bookingId == bookingId)) }
            ?: throw ApiError(404, "NOT_FOUND", "Unknown booking")
        if (ride.status == "cancelled") throw ApiError(422, "BAD_REQUEST", "Already cancelled", "This ride has already been cancelled.")
        if (ride.status !in listOf("requested", "open")) throw ApiError(422, "BAD_REQUEST", "The ride can no longer be cancelled")
        end(ride, "cancelled", "passenger")
    }

    private fun decide(ride: Ride) {
        if (ride.status != "requested") return
        when (decision) {
            "rejected" -> ride.status = "rejected"
            else -> {
                ride.bookingId = "b-${++bookingCount}"
                ride.status = if (decision == "cancelled") "open" else decision
                if (ride.status == "open") nextStep(ride)
            }
        }
    }

    /** One step of an open booking: the vehicle approaches, picks the passenger up, drops them off. */
    private fun advance(ride: Ride) {
        if (ride.status != "open") return
        if (decision == "cancelled") return end(ride, "cancelled", "driver")
        ride.step++
        if (ride.step == DROPPED_OFF) return end(ride, "closed", null)
        broadcast(ride)
        nextStep(ride)
    }

    private fun nextStep(ride: Ride) = clock.schedule({ synchronized(backend) { advance(ride) } }, stepMillis, TimeUnit.MILLISECONDS)

    /** The app's open streams of this ride's booking. */
    private fun streams(ride: Ride) = sockets.connections.filter { it.getAttachment<String>() == ride.bookingId }

    private fun end(ride: Ride, status: String, by: String?) {
        val wasOpen = ride.status == "open"
        ride.status = status
        ride.cancelledBy = by
        if (!wasOpen) return
        // The passenger's own app asked for its cancellation; anyone else's end is sent first.
        if (by != "passenger") broadcast(ride)
        // The stream of an ended booking is closed.
        streams(ride).forEach { it.close(1000, "Booking $status") }
    }

    private fun broadcast(ride: Ride) {
        val messages = events(ride)
        streams(ride).forEach { conn -> messages.forEach { conn.send(it) } }
    }

    /** The booking's current state as websocket messages. */
    private fun events(ride: Ride): List<String> {
        val stops = stops(ride)
        fun event(name: String, data: Any?) = gson.toJson(mapOf("event" to name, "data" to data))
        return listOf(
            event("vehicle_location", mapOf("location" to vehicleLocation(ride))),
            event("pickup_task_eta", stops.first()["estimated_time"]),
            event("dropoff_task_eta", stops.last()["estimated_time"]),
            event("pickup_task_status", task(ride, PICKED_UP)),
            event("dropoff_task_status", task(ride, DROPPED_OFF)),
            event("booking_destinations", destinations(ride)),
            event("booking_segments", bookingSegments(ride)),
            event("booking_status", ride.status)
        )
    }

    private fun task(ride: Ride, doneAt: Int) = if (ride.step >= doneAt || ride.status == "closed") "closed" else "open"

    /** Pickup and dropoff stops of the planned ride; once the vehicle drives, the estimates follow it, one step per state. */
    private fun stops(ride: Ride): List<Map<String, Any?>> {
        @Suppress("UNCHECKED_CAST")
        val planned = ride.segments.first()["stops"] as List<Map<String, Any?>>
        if (ride.status != "open") return planned
        val now = System.currentTimeMillis()
        val pickup = Date(now + maxOf(0, PICKED_UP - ride.step) * stepMillis)
        val dropoff = Date(now + (DROPPED_OFF - ride.step) * stepMillis)
        return listOf(planned.first() + ("estimated_time" to pickup), planned.last() + ("estimated_time" to dropoff))
    }

    private fun location(stop: Map<String, Any?>) = stop["location"] as Map<*, *>

    /** Starts VEHICLE_OFFSET north-east of the pickup and drives straight to it, then to the dropoff. */
    private fun vehicleLocation(ride: Ride): Map<String, Any?> {
        val (pickup, dropoff) = stops(ride).map { location(it) }
        fun at(a: Map<*, *>, b: Map<*, *>, share: Double) = mapOf(
            "lat" to (a["lat"] as Double) + ((b["lat"] as Double) - (a["lat"] as Double)) * share,
            "lng" to (a["lng"] as Double) + ((b["lng"] as Double) - (a["lng"] as Double)) * share
        )
        val garage = mapOf("lat" to pickup["lat"] as Double + VEHICLE_OFFSET, "lng" to pickup["lng"] as Double + VEHICLE_OFFSET)
        return if (ride.step < PICKED_UP) at(garage, pickup, ride.step.toDouble() / PICKED_UP)
        else at(pickup, dropoff, (ride.step - PICKED_UP).toDouble() / (DROPPED_OFF - PICKED_UP))
    }

    private fun destinations(ride: Ride) = stops(ride)
        .zip(listOf("pickup" to task(ride, PICKED_UP), "dropoff" to task(ride, DROPPED_OFF)))
        .filter { (_, t) -> t.second == "open" }
        .map { (stop, t) -> mapOf("relationship_to_booking" to t.first, "location" to stop["location"]) }

    /** Walk to the pickup, the ride with the driver's tasks, walk from the dropoff (the walks are empty here). */
    private fun bookingSegments(ride: Ride): List<Map<String, Any?>> {
        val (pickup, dropoff) = stops(ride)
        fun walk(stop: Map<String, Any?>) = mapOf("type" to "walking", "color" to "#7F7F7F", "stops" to listOf(stop, stop).map {
            mapOf("location" to it["location"], "scheduled_time" to it["estimated_time"], "estimated_time" to it["estimated_time"])
        })
        val rideshare = ride.segments.first() + ("stops" to listOf(
            pickup + ("task" to mapOf("status" to task(ride, PICKED_UP))),
            dropoff + ("task" to mapOf("status" to task(ride, DROPPED_OFF)))
        ))
        return listOf(walk(pickup), rideshare, walk(dropoff))
    }

    private fun requestJson(ride: Ride) = mapOf(
        // Until it has a booking, a request is requested, rejected or cancelled itself.
        "booking_request" to ride.request + mapOf("booking_id" to ride.bookingId,
            "status" to if (ride.bookingId == null) ride.status else "accepted"),
        "segments" to ride.segments, "payment" to payment(ride.account)
    )

    private fun bookingJson(ride: Ride) = mapOf(
        "id" to ride.bookingId, "status" to ride.status, "booking_request" to requestJson(ride)["booking_request"],
        "bookable_accessibility_options" to ride.request["bookable_accessibility_options"],
        "destinations" to destinations(ride), "passenger_count" to ride.request["passenger_count"],
        "price" to ride.request["price"], "tariffs" to ride.request["tariffs"],
        "vehicle" to mapOf("manufacturer" to "Mercedes-Benz", "model" to "Sprinter", "license_plate" to "FRG-RB 12",
            "location" to vehicleLocation(ride)),
        "driver" to mapOf("first_name" to "Josef", "image" to null),
        "cancellation" to ride.cancelledBy?.let { mapOf("by" to mapOf("role" to it)) },
        "websockets_events_url" to "ws://localhost:${sockets.port}/bookings/${ride.bookingId}/events"
    )

    private fun payment(account: Account) = mapOf("payment_method" to account.paymentMethods.find { it["id"] == account.activePaymentMethodId })

    companion object {
        /** Steps of an open booking: 0 vehicle sent, 1 on its way, 2 passenger picked up, 3 dropped off. */
        const val PICKED_UP = 2
        const val DROPPED_OFF = 3
        const val VEHICLE_OFFSET = 0.01
    }
}
