/*
 * Groups optional origin, destination, pickup and dropoff marker options; any marker left at its
 * null default is absent.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.model

import com.google.android.gms.maps.model.MarkerOptions

class MapEndpointMarkersModel(
        val originMarker: MarkerOptions? = null,
        val destinationMarker: MarkerOptions? = null,
        val pickupMarker: MarkerOptions? = null,
        val dropoffMarker: MarkerOptions? = null)
