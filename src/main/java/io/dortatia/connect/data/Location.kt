package io.dortatia.connect.data

import com.google.android.gms.maps.model.LatLng

/**
 * Every field has a default, so Location() is an empty location at 0,0.
 */
data class Location(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val name: String? = null,
    val address: String? = null
)

/**
 * The name, or the address when there is no name; null when both are missing.
 */
fun Location.getDisplayName(): String? = name ?: address

fun Location.toLatLng(): LatLng = LatLng(lat, lng)
