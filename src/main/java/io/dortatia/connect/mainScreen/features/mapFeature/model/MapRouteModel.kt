/*
 * Describes one route for the map: polylines, markers, optional bounds, marker sets for zoomed-in
 * and zoomed-out views, and flags for showing a region or an error. Every field has a default, so
 * MapRouteModel() is an empty route with no bounds and both flags false.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.model

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions

class MapRouteModel(
        val polylines: List<PolylineOptions> = listOf(),
        val markers: List<MarkerOptions> = listOf(),
        val latLngBounds: LatLngBounds? = null,
        val zoomedInMarkers: MapEndpointMarkersModel? = null,
        val zoomedOutMarkers: MapEndpointMarkersModel? = null,
        val shouldShowRegion: Boolean = false,
        val isError: Boolean = false)
