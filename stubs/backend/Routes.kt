// Part of the backend stand-in (see Backend.kt): the route search of GET connect/v0/routes, computed
// from the two places, the time asked and the tariffs and options sent. Planning is plain: straight
// lines with a detour factor and fixed speeds, a rideshare ride inside the service region, a walk,
// and a bus between the stops nearest to both places where there are such stops.
package stubs.backend

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import kotlin.math.ceil
import kotlin.math.roundToInt

/**
 * Answers route searches and booking requests with routes computed on the spot from straight-line
 * distance times a detour factor and fixed speeds, returned as nested maps ready for JSON. A
 * search parses both places and the time, and rejects places under 100 m apart. It then adds a
 * rideshare, a bus and a walking route as the backend's route types and rideshare flag allow.
 * Rideshare problems (region, short ride, unknown tariff or option) come back as a route carrying
 * an error rather than as an exception. A booking request plans the rideshare ride again through
 * the same code and turns its first error into a 422 ApiError. Times start at the requested moment
 * (or now), or end at it when by is arrival, and rideshare pick-ups are pushed to at least eight
 * minutes after now. Two counters kept across calls number the search route ids and the booking
 * request ids, so repeated calls give new ids.
 */
class RoutePlanner(private val backend: Backend) {
    private var searches = 0

    /** The answer of GET connect/v0/routes for the request's query parameters. */
    fun routes(query: Map<String, List<String>>, now: Date = Date()): Map<String, Any?> {
        fun q(name: String) = query[name]?.firstOrNull()
        val from = place(q("from"), q("from_name"), q("from_address"), "from")
        val to = place(q("to"), q("to_name"), q("to_address"), "to")
        val metres = distance(from.lat, from.lng, to.lat, to.lng)
        if (metres < TOO_CLOSE_METRES) throw ApiError(422, "CON008", "Too close", "Origin and destination are too close to each other.")
        val by = q("by") ?: "departure"
        val at = q("at")?.let {
            try { Date.from(OffsetDateTime.parse(it, ISO_TIME).toInstant()) }
            catch (e: Exception) { throw ApiError(400, "BAD_REQUEST", "Invalid at", "Expected an ISO date-time") }
        }
        val tariffs = options(query, "tariffs").mapValues { it.value.toIntOrNull() ?: 0 }
        val accessibility = options(query, "bookable_accessibility_options").keys.toList()
        val search = ++searches
        val routes = mutableListOf<Map<String, Any?>>()
        if ("rideshare" in backend.supportedRouteTypes && backend.rideshareEnabled) {
            routes += rideshare("rideshare-$search", from, to, metres, at, by, now, tariffs, accessibility)
        }
        if ("public_transport" in backend.supportedRouteTypes) {
            publicTransport("public_transport-$search", from, to, at, by, now)?.let { routes += it }
        }
        if ("walking" in backend.supportedRouteTypes) {
            val minutes = minutes(metres * DETOUR, WALK_METRES_PER_MINUTE)
            val (start, end) = times(at, by, now, minutes)
            routes += route("walking-$search", "Walk", "walking",
                listOf(segment("walking", from, start, to, end)), fares = emptyList())
        }
        return mapOf("routes" to routes)
    }

    private fun rideshare(
        id: String, from: Stop, to: Stop, metres: Double, at: Date?, by: String, now: Date,
        tariffCounts: Map<String, Int>, accessibility: List<String>
    ): Map<String, Any?> {
        val region = backend.regions.find { it.covers(from.lat, from.lng) && it.covers(to.lat, to.lng) }
            ?: return errorRoute(id, "DRT011", "Outside the service area", "Pick-up and drop-off must both lie inside the service area.")
        if (metres < RIDE_TOO_SHORT_METRES) {
            return errorRoute(id, "DRT014", "Ride too short", "This distance is short enough to walk.", region.id)
        }
        val regionJson = backend.regionJson(region)
        @Suppress("UNCHECKED_CAST")
        val regionTariffs = regionJson["tariffs"] as List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        val regionOptions = (regionJson["operating_parameters"] as Map<String, Any?>)["bookable_accessibility_options"] as List<Map<String, Any?>>
        val counts = tariffCounts.filterValues { it > 0 }.ifEmpty { mapOf(regionTariffs.first()["id"] as String to 1) }
        if (counts.keys.any { id -> regionTariffs.none { it["id"] == id } }) {
            return errorRoute(id, "DRT074", "Tariff not available", "A selected tariff is not offered in this area.", region.id)
        }
        val options = accessibility.map { name -> regionOptions.find { it["name"] == name }
            ?: return errorRoute(id, "DRT108", "Option not available", "The option $name cannot be booked in this area.", region.id) }

        val minutes = minutes(metres * DETOUR, RIDE_METRES_PER_MINUTE)
        val earliest = Date(now.time + PICKUP_LEAD_MINUTES * MINUTE)
        val (pickup, dropoff) = times(at, by, now, minutes).let { (s, e) ->
            if (s.before(earliest)) earliest to Date(earliest.time + minutes * MINUTE) else s to e
        }
        val latest = Date(dropoff.time + LATEST_ARRIVAL_MINUTES * MINUTE)
        // Per passenger: a base fare and a price per started kilometre; children pay half.
        val perPassenger = BASE_FARE_CENTS + ceil(metres * DETOUR / 1000).toInt() * CENTS_PER_KM
        val amount = counts.entries.sumOf { (tariff, n) -> n * if (tariff == "child") perPassenger / 2 else perPassenger }
        val passengers = counts.values.sum()
        val processing = Date(maxOf(now.time, pickup.time - PROCESSING_LEAD_MINUTES * MINUTE))
        val selectedTariffs = counts.map { (tariff, n) -> regionTariffs.first { it["id"] == tariff } + ("passenger_count" to n) }
        val ride = segment("rideshare", from, pickup, to, dropoff, name = region.brandName, latest = latest,
            operators = listOf(mapOf("name" to region.brandName, "phone" to OPERATOR_PHONE)), color = "#E30613")
        return route(id, region.brandName, "rideshare", listOf(ride),
            fares = listOf(mapOf("name" to "Rufbus-Tarif", "description" to selectedTariffs.joinToString { "${it["passenger_count"]}× ${it["name"]}" },
                "price" to mapOf("currency" to "EUR", "amount" to amount, "estimated" to false))),
            properties = mapOf(
                "selected_tariffs" to selectedTariffs,
                "bookable_accessibility_options" to options,
                "region_id" to region.id,
                "processing_time" to processing,
                "booking_object" to mapOf(
                    "from" to from.location(), "to" to to.location(), "at" to pickup, "by" to "departure",
                    "passenger_count" to passengers, "tariffs" to counts,
                    "bookable_accessibility_options" to options.associate { it["name"] to 1 }, "callable_at" to emptyList<Any>()
                )
            ))
    }

    private var bookingRequests = 0

    /**
     * A booking request (POST passenger/v1/booking_requests) for the body's booking object: the
     * ride is planned again from its places, time and tariffs; status "requested". Returns the
     * request and the planned ride's segments.
     */
    fun bookingRequest(body: com.google.gson.JsonObject, now: Date = Date()): Pair<Map<String, Any?>, List<Map<String, Any?>>> {
        fun stop(name: String) = body.getAsJsonObject(name)?.let {
            Stop(it.get("lat").asDouble, it.get("lng").asDouble, it.get("name")?.takeIf { n -> n.isJsonPrimitive }?.asString,
                it.get("address")?.takeIf { a -> a.isJsonPrimitive }?.asString)
        } ?: throw ApiError(422, "BAD_REQUEST", "Missing $name")
        val from = stop("from")
        val to = stop("to")
        val at = body.get("at")?.takeIf { it.isJsonPrimitive }?.let { Date.from(OffsetDateTime.parse(it.asString, ISO_TIME).toInstant()) }
        val tariffs = body.getAsJsonObject("tariffs")?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap()
        val options = body.getAsJsonObject("bookable_accessibility_options")?.keySet()?.toList() ?: emptyList()
        val ride = rideshare("rideshare-booking", from, to, distance(from.lat, from.lng, to.lat, to.lng), at, "departure", now,
            tariffs.mapValues { it.value.toIntOrNull() ?: 0 }, options)
        @Suppress("UNCHECKED_CAST")
        val errors = ride["errors"] as List<Map<String, Any?>>
        errors.firstOrNull()?.let { throw ApiError(422, it["code"] as String, it["message"] as String, it["details"] as String) }
        @Suppress("UNCHECKED_CAST")
        val properties = ride["properties"] as Map<String, Any?>
        @Suppress("UNCHECKED_CAST")
        val segments = ride["segments"] as List<Map<String, Any?>>
        @Suppress("UNCHECKED_CAST")
        val price = ((ride["fares"] as List<Map<String, Any?>>).first())["price"]
        val id = "br-${++bookingRequests}"
        val request = mapOf(
            "id" to id, "booking_id" to null, "at" to at, "by" to "departure", "from" to from.location(), "to" to to.location(),
            "passenger_count" to body.get("passenger_count")?.asInt, "price" to price, "status" to "requested",
            "tariffs" to properties["selected_tariffs"], "bookable_accessibility_options" to properties["bookable_accessibility_options"],
            "created_at" to now, "processing_time" to properties["processing_time"]
        )
        return request to segments
    }

    /** In the form the backend's dates take elsewhere (its Gson date format), which the app parses. */
    fun isoFormat(date: Date) =
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", java.util.Locale.ENGLISH).format(date)

    /** Walk to the stop nearest the origin, bus to the stop nearest the destination, walk on; null without such stops. */
    private fun publicTransport(id: String, from: Stop, to: Stop, at: Date?, by: String, now: Date): Map<String, Any?>? {
        val stops = backend.places.filter { it.types.firstOrNull() == "public_transport_stop" }
        fun nearest(s: Stop) = stops.minByOrNull { distance(s.lat, s.lng, it.lat, it.lng) }
            ?.takeIf { distance(s.lat, s.lng, it.lat, it.lng) <= STOP_WALK_METRES }
        val board = nearest(from) ?: return null
        val alight = nearest(to)?.takeIf { it != board } ?: return null
        val walkIn = minutes(distance(from.lat, from.lng, board.lat, board.lng) * DETOUR, WALK_METRES_PER_MINUTE)
        val walkOut = minutes(distance(alight.lat, alight.lng, to.lat, to.lng) * DETOUR, WALK_METRES_PER_MINUTE)
        val busMinutes = minutes(distance(board.lat, board.lng, alight.lat, alight.lng) * DETOUR, BUS_METRES_PER_MINUTE)
        // Buses leave every BUS_INTERVAL minutes on the hour; the first one the walk reaches, or the last one arriving in time.
        val (start, end) = times(at, by, now, walkIn + busMinutes + walkOut)
        val interval = BUS_INTERVAL_MINUTES * MINUTE
        val departure = if (by == "arrival" && at != null) {
            val latestDeparture = end.time - walkOut * MINUTE - busMinutes * MINUTE
            latestDeparture - Math.floorMod(latestDeparture, interval)
        } else {
            val reach = start.time + walkIn * MINUTE
            reach + Math.floorMod(-reach, interval)
        }
        val boardStop = Stop(board.lat, board.lng, board.name, board.address)
        val alightStop = Stop(alight.lat, alight.lng, alight.name, alight.address)
        val busStart = Date(departure)
        val busEnd = Date(departure + busMinutes * MINUTE)
        return route(id, "Bus $BUS_LINE", "public_transport", listOf(
            segment("walking", from, Date(departure - walkIn * MINUTE), boardStop, busStart),
            segment("public_transport", boardStop, busStart, alightStop, busEnd, name = "Bus $BUS_LINE", shortName = BUS_LINE,
                operators = listOf(mapOf("name" to "Stadtbus Freyung", "phone" to BUS_PHONE)), color = "#005CA9"),
            segment("walking", alightStop, busEnd, to, Date(busEnd.time + walkOut * MINUTE))
        ), fares = listOf(mapOf("name" to "Einzelfahrt", "price" to mapOf("currency" to "EUR", "amount" to BUS_FARE_CENTS, "estimated" to false))),
            links = listOfNotNull(backend.links["ticket_shop"]?.let {
                mapOf("android_deep_link_url" to it.deepLinkUrl, "android_package_name" to it.packageName, "app_name" to it.appName)
            }))
    }

    private data class Stop(val lat: Double, val lng: Double, val name: String?, val address: String?) {
        fun location() = mapOf("lat" to lat, "lng" to lng, "name" to name, "address" to address)
    }

    private fun place(point: String?, name: String?, address: String?, param: String): Stop {
        val parts = point?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        if (parts?.size != 2) throw ApiError(400, "BAD_REQUEST", "Invalid $param", "Expected $param=lat,lng")
        return Stop(parts[0], parts[1], name, address)
    }

    /** The values of "options[rideshare[<group>[<key>]]]" parameters by key. */
    private fun options(query: Map<String, List<String>>, group: String): Map<String, String> {
        val prefix = "options[rideshare[$group["
        return query.filterKeys { it.startsWith(prefix) && it.endsWith("]]]") }
            .map { (k, v) -> k.removePrefix(prefix).removeSuffix("]]]") to v.first() }.toMap()
    }

    private fun minutes(metres: Double, perMinute: Int) = maxOf(1, ceil(metres / perMinute).toInt())

    /** Start and end of a trip of [minutes]: leaving at (or now), or arriving by [at]. */
    private fun times(at: Date?, by: String, now: Date, minutes: Int): Pair<Date, Date> {
        val time = at ?: now
        return if (by == "arrival" && at != null) Date(time.time - minutes * MINUTE) to time
        else time to Date(time.time + minutes * MINUTE)
    }

    private fun segment(
        type: String, from: Stop, start: Date, to: Stop, end: Date, name: String? = null, shortName: String? = null,
        latest: Date? = null, operators: List<Map<String, Any?>>? = null, color: String = "#7F7F7F"
    ) = mapOf(
        "type" to type, "name" to name, "short_name" to shortName, "color" to color,
        "polyline" to polyline(listOf(from.lat to from.lng, to.lat to to.lng)), "operators" to operators,
        "stops" to listOf(
            mapOf("location" to from.location(), "scheduled_time" to start, "estimated_time" to start),
            mapOf("location" to to.location(), "scheduled_time" to end, "estimated_time" to end, "latest_time" to latest)
        )
    )

    private fun route(
        id: String, name: String, type: String, segments: List<Map<String, Any?>>, fares: List<Map<String, Any?>>,
        properties: Map<String, Any?>? = null, links: List<Map<String, Any?>> = emptyList()
    ) = mapOf("id" to id, "name" to name, "type" to type, "segments" to segments, "properties" to properties,
        "links" to links, "fares" to fares, "errors" to emptyList<Any>())

    private fun errorRoute(id: String, code: String, title: String, description: String, regionId: String? = null) = mapOf(
        "id" to id, "name" to (backend.regions.firstOrNull()?.brandName ?: "Rideshare"), "type" to "rideshare",
        "segments" to emptyList<Any>(), "properties" to mapOf("region_id" to regionId), "links" to emptyList<Any>(),
        "fares" to emptyList<Any>(), "errors" to listOf(mapOf("code" to code, "message" to title, "details" to description,
            "user_friendly" to mapOf("title" to title, "description" to description)))
    )

    /** Google's encoded polyline format (precision 5). */
    private fun polyline(points: List<Pair<Double, Double>>): String {
        val out = StringBuilder()
        var last = 0 to 0
        fun put(value: Int) {
            var v = if (value < 0) (value shl 1).inv() else value shl 1
            while (v >= 0x20) { out.append(((0x20 or (v and 0x1f)) + 63).toChar()); v = v shr 5 }
            out.append((v + 63).toChar())
        }
        for ((lat, lng) in points) {
            val p = (lat * 1e5).roundToInt() to (lng * 1e5).roundToInt()
            put(p.first - last.first); put(p.second - last.second)
            last = p
        }
        return out.toString()
    }

    companion object {
        private const val MINUTE = 60_000L
        /** ISO 8601 with the offset extended ("+01:00") or basic ("+0100"). */
        private val ISO_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]")
        const val TOO_CLOSE_METRES = 100.0
        const val RIDE_TOO_SHORT_METRES = 300.0
        const val DETOUR = 1.3
        const val WALK_METRES_PER_MINUTE = 80
        const val RIDE_METRES_PER_MINUTE = 500
        const val BUS_METRES_PER_MINUTE = 400
        const val STOP_WALK_METRES = 800.0
        const val PICKUP_LEAD_MINUTES = 8
        const val LATEST_ARRIVAL_MINUTES = 10
        const val PROCESSING_LEAD_MINUTES = 30
        const val BASE_FARE_CENTS = 150
        const val CENTS_PER_KM = 100
        const val BUS_INTERVAL_MINUTES = 20
        const val BUS_FARE_CENTS = 230
        const val BUS_LINE = "100"
        const val OPERATOR_PHONE = "+49 8551 5800"
        const val BUS_PHONE = "+49 8551 5700"
    }
}
