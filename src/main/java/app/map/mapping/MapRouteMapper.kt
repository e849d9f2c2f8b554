/*
 * Converts route results into one map model per route, in route order. For a route without errors
 * it draws one polyline per segment, gathers every point into a bounding box, adds endpoint
 * markers for non-transfer segments, and puts origin and destination markers at the route's first
 * and last points. A route with errors becomes an error model that only records whether it is a
 * rideshare.
 */
package app.map.mapping

import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import app.mapfeature.route.RouteMapItemsHelper
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.data.routes.RouteResults
import io.dortatia.connect.data.routes.isConnectionSegment
import io.dortatia.connect.data.routes.parsedColor
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapEndpointMarkersModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel

class MapRouteMapper(private val routeMapItemsHelper: RouteMapItemsHelper) : BaseRouteResultsMapper<List<MapRouteModel>> {

    override fun mapDataModelToViewModel(dataModel: RouteResults): List<MapRouteModel> {

        // Presized to the route count, since each route yields exactly one model.
        val mapRoutes = ArrayList<MapRouteModel>(dataModel.routes.size)

        dataModel.routes.forEach { route ->

            val isRideshare = route.type == "rideshare"

            val modelMapper : MapRouteModel =
                    if (route.errors.isEmpty()) {
                        val segments = route.segments
                        val polylines = ArrayList<PolylineOptions>()
                        val markers = ArrayList<MarkerOptions>()
                        val latLngBoundsBuilder = LatLngBounds.builder()

                        segments.forEach { segment ->
                            val isTransferSegment = segment.isConnectionSegment()
                            val polyline = routeMapItemsHelper.createPolylineOptions(segment.parsedColor(), isTransferSegment)
                            val points = routeMapItemsHelper.getSegmentPoints(segment)

                            // Each point extends both this segment's polyline and the route's
                            // bounds, so the bounds cover every drawn point, transfers included.
                            points.forEach {
                                polyline.add(it)
                                latLngBoundsBuilder.include(it)
                            }
                            polylines.add(polyline)

                            // Transfer segments get a polyline but no endpoint markers; e.g. three
                            // segments where only the middle one is a connection give four
                            // endpoint markers.
                            if (!isTransferSegment) {
                                markers.add(routeMapItemsHelper.createEndpointMarker(points.first()))
                                markers.add(routeMapItemsHelper.createEndpointMarker(points.last()))
                            }
                        }

                        // Expects a non-empty segment list whose first and last segments have
                        // points, since first() and last() throw on empty lists.
                        val firstPoint = routeMapItemsHelper.getSegmentPoints(segments.first()).first()
                        val lastPoint = routeMapItemsHelper.getSegmentPoints(segments.last()).last()

                        val origin: MarkerOptions = routeMapItemsHelper.createOriginMarker(firstPoint)
                        val destination: MarkerOptions = routeMapItemsHelper.createDestinationMarker(lastPoint)

                        // One endpoint model instance is passed for both endpoint arguments of the
                        // MapRouteModel below.
                        val endpointMarkers = MapEndpointMarkersModel(origin, destination, null, null)

                        MapRouteModel(polylines,
                                markers,
                                latLngBoundsBuilder.build(),
                                endpointMarkers,
                                endpointMarkers,
                                isRideshare)

                    } else {
                        //If route has an error, return empty response.
                        MapRouteModel(shouldShowRegion = isRideshare,
                                isError = true)
            }

            mapRoutes.add(modelMapper)
        }

        return mapRoutes
    }
}
