/*
 * Wraps a list of polyline options describing regions for the map in one value.
 */
package io.dortatia.connect.mainScreen.features.mapFeature.model

import com.google.android.gms.maps.model.PolylineOptions

class MapRegionsModel(val polylines: List<PolylineOptions>)
