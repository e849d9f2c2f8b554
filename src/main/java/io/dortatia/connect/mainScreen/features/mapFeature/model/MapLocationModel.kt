/*
 * Pairs a map position with a zoom level, compared by value as a data class.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.model

import com.google.android.gms.maps.model.LatLng

data class MapLocationModel(val latLng: LatLng, val zoomLevel: Float)
