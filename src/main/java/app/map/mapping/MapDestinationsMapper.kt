/*
 * Builds map geometry from an ordered list of destinations that is cut after the first entry
 * marked "pickup". mapToRouteModel turns the kept entries into one solid polyline, a dot marker on
 * each point and bounds around them. getBounds repeats the same cut to give only the bounds, so
 * both describe the same points. mapToVehiclePath draws a line from the next destination to the
 * vehicle. All styling comes from the shared RouteMapItemsHelper.
 */
package app.map.mapping

import app.mapfeature.route.RouteMapItemsHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import io.dortatia.connect.data.ride.Destination
import io.dortatia.connect.data.toLatLng
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapVehiclePathModel

class MapDestinationsMapper(val routeMapItemsHelper: RouteMapItemsHelper) {
    fun mapToRouteModel(destinations: List<Destination>, color: Int): MapRouteModel? {
        val polylines: MutableList<PolylineOptions> = mutableListOf()
        val endpointOrigin: MutableList<MarkerOptions> = mutableListOf()
        // indexOfFirst returns -1 when no entry is "pickup", and then the whole list is used.
        val pickupIndex = destinations.indexOfFirst { it.relationshipToBooking == "pickup" }
        val destinationsBeforePickup =  if(pickupIndex != -1) {
            // subList's end index is exclusive, so +1 keeps the pickup itself. For example, a
            // pickup at index 2 of 5 keeps indices 0 to 2, which is three points. subList returns
            // a view of the caller's list, not a copy.
            destinations.subList(0, pickupIndex + 1)
        }else destinations
        // Uses the solid, non-connection style in the colour passed in.
        val segmentPolyline = routeMapItemsHelper.createPolylineOptions(color, false)
        val segmentRoutePoints = mutableListOf<LatLng>().apply { destinationsBeforePickup.forEach { add(it.location.toLatLng()) } }
        segmentPolyline.addAll(segmentRoutePoints)
        polylines.add(segmentPolyline)

        // One endpoint dot for every kept point, the pickup included.
        segmentRoutePoints.forEach {
            val markerOrigin = routeMapItemsHelper.createEndpointMarker(it)
            endpointOrigin.add(markerOrigin)
        }
        val boundBuilder = LatLngBounds.builder()
        segmentRoutePoints.forEach { boundBuilder.include(it) }
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included,
        // which happens for an empty destination list.
        val bounds = boundBuilder.build()
        // Uses the three-argument constructor, so no endpoint-marker sets are given for this
        // route.
        return MapRouteModel(polylines, endpointOrigin, bounds)
    }

    /**
     * Gives the same bounds as mapToRouteModel for the same list, and also throws on an empty one.
     */
    fun getBounds(destinations: List<Destination>): LatLngBounds {
        val pickupIndex = destinations.indexOfFirst { it.relationshipToBooking == "pickup" }
        val destinationsBeforePickup =  if(pickupIndex != -1) {
            destinations.subList(0, pickupIndex + 1)
        }else destinations


        val segmentRoutePoints = mutableListOf<LatLng>().apply { destinationsBeforePickup.forEach { add(it.location.toLatLng()) } }
        val boundBuilder = LatLngBounds.builder()
        segmentRoutePoints.forEach { boundBuilder.include(it) }
        return boundBuilder.build()
    }

    fun mapToVehiclePath(nextDestination: LatLng?, vehiclePosition: LatLng, color: Int): MapVehiclePathModel {
        val polyline = routeMapItemsHelper.createPolylineOptions(color, false)
        // Without a next destination the polyline stays empty, but the vehicle position is still
        // returned. Otherwise the line runs from the destination to the vehicle.
        if(nextDestination != null) {
            polyline.add(nextDestination)
            polyline.add(vehiclePosition)
        }
        return MapVehiclePathModel(vehiclePosition, polyline)
    }
}
