/*
 * Models one leg of a route and classifies it by comparing its type string with the constants
 * below, with helpers for its color and end points.
 */
package io.dortatia.connect.data.routes

import android.graphics.Color
import io.dortatia.connect.data.Location

const val WALKING_SEGMENT = "walking"
const val PUBLIC_TRANSPORT_SEGMENT = "public_transport"
const val CHANGE_SEGMENT = "change"
const val RIDESHARE_SEGMENT = "rideshare"
const val DRIVING_SEGMENT = "driving"

data class Segment(
    val type: String = "",
    val subtype: String? = null,
    val name: String? = null,
    val shortName: String? = null,
    val description: String? = null,
    val color: String = "#FFFFFF",
    val polyline: String? = null,
    val stops: List<Stop> = emptyList(),
    val operators: List<Operator>? = null,
    val properties: SegmentProperties? = null
)

/**
 * Color.parseColor throws IllegalArgumentException for strings it cannot parse, such as an empty
 * color.
 */
fun Segment.parsedColor(): Int = Color.parseColor(color)

/**
 * A type that matches none of the constants, such as the default empty string, counts as neither a
 * connection nor a transportation segment.
 */
fun Segment.isConnectionSegment(): Boolean = type == WALKING_SEGMENT || type == CHANGE_SEGMENT
fun Segment.isTransportationSegment(): Boolean
    = type == RIDESHARE_SEGMENT || type == DRIVING_SEGMENT || type == PUBLIC_TRANSPORT_SEGMENT
fun Segment.isDisplayableInOverview(): Boolean = type != CHANGE_SEGMENT
/**
 * Returns null when stops is empty, and likewise for lastLocation.
 */
fun Segment.firstLocation(): Location? = stops.firstOrNull()?.location
/**
 * Returns only the first rideshare segment, or null if there is none.
 */
fun List<Segment>.getRideshareSegment(): Segment? = find { it.type == RIDESHARE_SEGMENT }
fun Segment.lastLocation(): Location? = stops.lastOrNull()?.location
