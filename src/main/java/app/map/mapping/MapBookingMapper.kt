/*
 * Turns a booked ride into the map's view model: the polylines, markers and camera bounds for
 * three route views, plus an optional route through the destinations and an optional vehicle path.
 * Every segment is drawn through RouteMapItemsHelper. The same MarkerOptions objects are then put
 * together in different endpoint-marker sets, one per view. The destination route and the vehicle
 * path are only built for open bookings, by MapDestinationsMapper, using the rideshare segment's
 * colour. The ride needs at least one segment with stops, and the rideshare segment must give at
 * least one point.
 */
package app.map.mapping

import android.graphics.Color
import app.mapfeature.route.RouteMapItemsHelper
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions
import io.dortatia.connect.data.ride.BaseBookedRideMapper
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.Destination
import io.dortatia.connect.data.ride.getCurrentBookingStatus
import io.dortatia.connect.data.ride.isOpen
import io.dortatia.connect.data.routes.getRideshareSegment
import io.dortatia.connect.data.routes.isConnectionSegment
import io.dortatia.connect.data.routes.parsedColor
import io.dortatia.connect.data.toLatLng
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapBookingModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapEndpointMarkersModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapVehiclePathModel

class MapBookingMapper(
    private val routeMapItemsHelper: RouteMapItemsHelper,
    private val mapDestinationsMapper: MapDestinationsMapper
) : BaseBookedRideMapper<MapBookingModel> {
    /**
     * The origin is the first stop of the first segment and the destination is the last stop of
     * the last segment, so segment order matters. first() and last() throw NoSuchElementException
     * on an empty list.
     */
    override fun mapDataModelToViewModel(dataModel: BookedRide): MapBookingModel {
        val rideSegments = dataModel.rideSegments
        val rideshareSegment = rideSegments.getRideshareSegment()
        val polylines: MutableList<PolylineOptions> = mutableListOf()
        val connectionPolylines: MutableList<PolylineOptions> = mutableListOf()

        rideSegments.forEach { segment ->
            val isConnectionSegment = segment.isConnectionSegment()
            // Each segment gets its own PolylineOptions. Connection segments get the dotted style
            // at zIndex 2.
            val segmentPolyline = routeMapItemsHelper.createPolylineOptions(segment.parsedColor(), isConnectionSegment)
            segmentPolyline.addAll(routeMapItemsHelper.getSegmentPoints(segment))
            // A connection polyline is the same object in both lists, so changing it in one list
            // also changes it in the other.
            polylines.add(segmentPolyline)
            if (isConnectionSegment) connectionPolylines.add(segmentPolyline)
        }

        // Pickup and dropoff are the first and last points of the rideshare polyline, or of its
        // stops when it has no encoded polyline, rather than stop locations as such.
        val rideshareRoutePoints = routeMapItemsHelper.getSegmentPoints(rideshareSegment)
        val pickupPoint = rideshareRoutePoints.first()
        val dropoffPoint = rideshareRoutePoints.last()
        val originLocation = rideSegments.first().stops.first().location.toLatLng()
        val destinationLocation = rideSegments.last().stops.last().location.toLatLng()
        val markerOptionOrigin = routeMapItemsHelper.createOriginMarker(originLocation)
        val markerOptionOriginText = routeMapItemsHelper.createOriginTextMarker(originLocation)
        val markerOptionDestination = routeMapItemsHelper.createDestinationMarker(destinationLocation)
        val markerOptionDestinationText = routeMapItemsHelper.createDestinationTextMarker(destinationLocation)
        val markerOptionPickup = routeMapItemsHelper.createPickupMarker(pickupPoint)
        val markerOptionPickupText = routeMapItemsHelper.createPickupTextMarker(pickupPoint)
        val markerOptionDropoff = routeMapItemsHelper.createDropoffMarker(dropoffPoint)
        val markerOptionDropoffText = routeMapItemsHelper.createDropoffTextMarker(dropoffPoint)

        // Small route dots at pickup and dropoff. Only the all-segments model gets these.
        val markerOptionPickupOriginRouteEndpoint = routeMapItemsHelper.createEndpointMarker(pickupPoint)
        val markerOptionDropoffDestinationRouteEndpoint = routeMapItemsHelper.createEndpointMarker(dropoffPoint)

        // Only the four key points are included, not the polyline points, so a route that bends
        // outside them can run past these bounds.
        val wholeRouteBounds = LatLngBounds.builder()
            .include(originLocation)
            .include(pickupPoint)
            .include(dropoffPoint)
            .include(destinationLocation)
            .build()
        val endpointMarkers = listOf(markerOptionPickupOriginRouteEndpoint, markerOptionDropoffDestinationRouteEndpoint)
        // For the whole route, origin and destination carry the text markers and pickup and
        // dropoff carry the plain icons.
        val endpointMarkersWholeRoute = MapEndpointMarkersModel(
            markerOptionOriginText,
            markerOptionDestinationText,
            markerOptionPickup,
            markerOptionDropoff
        )
        // The same origin and destination text markers, with no pickup or dropoff marker.
        val endpointMarkersCutRouteLeft = MapEndpointMarkersModel(
            markerOptionOriginText,
            markerOptionDestinationText,
            null,
            null
        )

        val mapRouteModelAllSegments = MapRouteModel(polylines, endpointMarkers, wholeRouteBounds, endpointMarkersWholeRoute, endpointMarkersCutRouteLeft)

        // Includes every point of the first segment, plus origin and pickup. For example, if the
        // first segment is the rideshare segment itself, its points run from pickup to dropoff, so
        // dropoff also ends up inside these bounds.
        val currentLegBounds = LatLngBounds.builder()
            .apply { routeMapItemsHelper.getSegmentPoints(rideSegments.first()).forEach { include(it) } }
            .include(originLocation)
            .include(pickupPoint)
            .build()

        // Here the text moves to the pickup marker, while origin, destination and dropoff use the
        // plain icons.
        val endpointMarkersCurrentLeg = MapEndpointMarkersModel(
            markerOptionOrigin,
            markerOptionDestination,
            markerOptionPickupText,
            markerOptionDropoff
        )
        // The same leg markers without the origin and destination markers.
        val endpointMarkersCurrentLegNoFirst = MapEndpointMarkersModel(
            null,
            null,
            markerOptionPickupText,
            markerOptionDropoff
        )

        // The connection model has no endpoint dots.
        val mapRouteModelConnectionSegments = MapRouteModel(
            connectionPolylines, listOf(), currentLegBounds, endpointMarkersCurrentLeg, endpointMarkersCurrentLegNoFirst)


        // Connection polylines without the first one (none when there is no connection)
        val challengerPolylines = connectionPolylines.drop(1)
        // The challenger view frames only the rideshare part, from pickup to dropoff.
        val challengerLegBounds = LatLngBounds.builder().include(pickupPoint).include(dropoffPoint).build()
        // The dropoff carries the text marker in this view, and there is no origin marker.
        val endpointMarkersChallenger = MapEndpointMarkersModel(
            null,
            markerOptionDestination,
            markerOptionPickup,
            markerOptionDropoffText
        )
        val endpointMarkersChallengerNoFirst = MapEndpointMarkersModel(
            null,
            null,
            markerOptionPickup,
            markerOptionDropoffText
        )
        val mapRouteModeChallengerSegment =
            MapRouteModel(challengerPolylines, listOf(), challengerLegBounds, endpointMarkersChallenger, endpointMarkersChallengerNoFirst)

        // BLACK is used when there is no rideshare segment. This one colour is shared by the
        // destination route, the vehicle path and the returned model.
        val color = if (rideshareSegment == null) Color.BLACK else rideshareSegment.parsedColor()
        val destinations: List<Destination>? = dataModel.destinations
        val mapRouteModelAllDestinations: MapRouteModel? =
            if (dataModel.isOpen() && !destinations.isNullOrEmpty()) {
                destinations?.let { mapDestinationsMapper.mapToRouteModel(it, color) }
            } else null

        // The vehicle position is dropped for bookings that are not open, and then no vehicle path
        // is built.
        val latLngVehicle = dataModel.vehicle?.location?.let { if (dataModel.isOpen()) it.toLatLng() else null }
        // The next destination is the first entry of the destination list. When it is null,
        // mapToVehiclePath returns a path whose polyline has no points.
        val latLngNextDestination = destinations?.firstOrNull()?.location?.toLatLng()
        val mapVehiclePath: MapVehiclePathModel? = latLngVehicle?.let {
            mapDestinationsMapper.mapToVehiclePath(
                latLngNextDestination,
                it,
                color
            )
        }

        // The last value is the time of the rideshare segment's first stop as given by
        // scheduledTime.time. It falls back to 0 when there is no segment or no scheduled time.
        return MapBookingModel(
            dataModel.getCurrentBookingStatus(),
            mapRouteModelAllSegments,
            mapRouteModelConnectionSegments,
            mapRouteModeChallengerSegment,
            mapRouteModelAllDestinations,
            mapVehiclePath,
            color,
            rideshareSegment?.stops?.first()?.scheduledTime?.time ?: 0
        )
    }
}
