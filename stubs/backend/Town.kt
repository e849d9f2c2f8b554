// Stand-in data for the backend stand-in (see Backend.kt): a small gazetteer of one town (Freyung,
// Lower Bavaria; coordinates approximate) and the service region around it. Kept in memory only.
package stubs.backend

import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/** A place answered by autocomplete, details and geocode. types.first() == "public_transport_stop" gives the station icon. */
data class Place(
    val id: String,
    val name: String,
    val address: String,
    val lat: Double,
    val lng: Double,
    val types: List<String> = listOf("poi"),
    val provider: String = "stub"
)

/** A service region; corners are (lat, lng) of one polygon, sent as a GeoJSON MultiPolygon. */
data class Region(
    val id: String,
    val brandName: String,
    val corners: List<Pair<Double, Double>>,
    var preBookingEnabled: Boolean = true,
    var maximumPassengersPerBooking: Int = 4,
    var opensAtHour: Int = 6,
    var closesAtHour: Int = 22,
    /** Weekdays (Calendar.DAY_OF_WEEK) without service. */
    val closedOn: MutableSet<Int> = mutableSetOf()
) {
    /** Ray casting; points on the border may fall either way. */
    fun covers(lat: Double, lng: Double): Boolean {
        var inside = false
        var j = corners.size - 1
        for (i in corners.indices) {
            val (yi, xi) = corners[i]
            val (yj, xj) = corners[j]
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }
}

/** Great-circle distance in metres. */
fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6_371_000.0 * asin(sqrt(a))
}

private const val STOP = "public_transport_stop"

val FREYUNG_PLACES = listOf(
    Place("frg-stadtplatz", "Stadtplatz", "Stadtplatz, 94078 Freyung", 48.80755, 13.54695, listOf("address")),
    Place("frg-rathaus", "Rathaus Freyung", "Rathausplatz 1, 94078 Freyung", 48.80705, 13.54610),
    Place("frg-zob", "Freyung ZOB", "Bahnhofstraße, 94078 Freyung", 48.80590, 13.55170, listOf(STOP)),
    Place("frg-bahnhof", "Freyung Bahnhof", "Bahnhofstraße 20, 94078 Freyung", 48.80520, 13.55390, listOf(STOP)),
    Place("frg-schloss", "Schloss Wolfstein", "Wolfkerstraße 3, 94078 Freyung", 48.80470, 13.54290),
    Place("frg-landratsamt", "Landratsamt Freyung-Grafenau", "Grafenauer Straße 44, 94078 Freyung", 48.80960, 13.54010),
    Place("frg-krankenhaus", "Krankenhaus Freyung", "Krankenhausstraße 32, 94078 Freyung", 48.81390, 13.53830),
    Place("frg-kurpark", "Kurpark Freyung", "Kurpark, 94078 Freyung", 48.80890, 13.55080),
    Place("frg-freibad", "Erlebnisfreibad Freyung", "Am Freibad 1, 94078 Freyung", 48.80160, 13.55620),
    Place("frg-geyersberg", "Geyersberg Skilift", "Geyersberg 1, 94078 Freyung", 48.81820, 13.56050),
    Place("frg-saussbach", "Saußbachklamm Parkplatz", "Ort 1, 94078 Freyung", 48.79720, 13.53220),
    Place("frg-gymnasium", "Gymnasium Freyung", "Jahnstraße 1, 94078 Freyung", 48.81150, 13.54480),
    Place("frg-schulzentrum", "Freyung Schulzentrum", "Jahnstraße, 94078 Freyung", 48.81100, 13.54600, listOf(STOP)),
    Place("frg-kreuzberg", "Kreuzberg Kirche", "Kreuzberg 1, 94078 Freyung", 48.83360, 13.56980),
    // Outside the region, for "no service here" cases.
    Place("grafenau-bahnhof", "Grafenau Bahnhof", "Bahnhofstraße 1, 94481 Grafenau", 48.85670, 13.39490, listOf(STOP)),
    Place("passau-hbf", "Passau Hauptbahnhof", "Bahnhofstraße 29, 94032 Passau", 48.57370, 13.45040, listOf(STOP))
)

fun freyungRegion() = Region(
    "freyung", "Freyung Rufbus",
    listOf(48.780 to 13.500, 48.780 to 13.600, 48.845 to 13.600, 48.845 to 13.500)
)
