/*
 * Builds Google Maps marker and polyline options in the app's style, and turns route segments into
 * lists of points. Sizes are given in dp and converted to pixels with the display metrics of the
 * injected Resources. Pin markers use drawable resources directly, while the round endpoint dot is
 * drawn into a new bitmap on every call. All methods return unattached options, which the caller
 * adds to a map.
 */
package app.mapfeature.route

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.TypedValue
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.gms.maps.model.RoundCap
import com.google.maps.android.PolyUtil
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.toLatLng
import io.dortatia.connect.freyung.R

class RouteMapItemsHelper(private val resources: Resources) {

    /**
     * Default zIndex 3. Anchor (0.5, 1) puts the bottom centre of the icon, the tip of the pin, on
     * the position.
     */
    private fun createMarkerOptions(position: LatLng, iconResource: Int, zIndex: Float = 3f): MarkerOptions =
        MarkerOptions()
            .position(position)
            .icon(BitmapDescriptorFactory.fromResource(iconResource))
            .zIndex(zIndex)
            .anchor(0.5f, 1f)

    /**
     * Decodes the segment's encoded polyline. A null or empty polyline falls back to the stop
     * locations. A null segment gives an empty list.
     */
    fun getSegmentPoints(segment: Segment?): List<LatLng> =
        segment?.let {
            // PolyUtil.decode reads the Google encoded-polyline format. The stop fallback gives
            // one point per stop, in stop order.
            val polyline = it.polyline
            if (polyline.isNullOrEmpty()) it.stops.map { stop -> stop.location.toLatLng() }
            else PolyUtil.decode(polyline)
        } ?: emptyList()

    fun createDestinationMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_destination)

    fun createDestinationTextMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_destination_text)

    fun createDropoffMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position,  R.drawable.marker_dropoff)

    /**
     * zIndex 5 draws the dropoff text marker above the markers at the default 3. The pickup text
     * marker does the same.
     */
    fun createDropoffTextMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_dropoff_text, 5f)

    fun createOriginMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_origin)

    fun createOriginTextMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_origin_text)

    fun createPickupMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_pickup)

    fun createPickupTextMarker(position: LatLng): MarkerOptions =
        createMarkerOptions(position, R.drawable.marker_pickup_text, 5f)

    /**
     * Draws the connection drawable into an 8dp by 8dp ARGB_8888 bitmap. For example, at density
     * 2.0 that is 16 by 16 pixels. If the drawable is null, the draw calls are skipped and the
     * bitmap stays transparent.
     */
    private fun createEndpointMarkerIcon(): BitmapDescriptor =
        ResourcesCompat.getDrawable(resources, R.drawable.map_marker_route_connection, null)
            .run {
                val canvas = Canvas()
                val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
                this?.setBounds(0, 0, width, height)
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                canvas.setBitmap(bitmap)
                this?.draw(canvas)
                BitmapDescriptorFactory.fromBitmap(bitmap)
            }

    /**
     * Anchor (0.5, 0.5) centres the dot on the point, unlike the pins.
     */
    fun createEndpointMarker(position: LatLng): MarkerOptions =
        MarkerOptions().position(position)
            .icon(createEndpointMarkerIcon())
            .zIndex(3f)
            .anchor(0.5f, 0.5f)

    /**
     * Width is 3dp, so at density 3.0 it is 9 pixels. Connection lines become dots separated by
     * 1dp gaps, at zIndex 2, so they draw above the plain lines at 1 and below markers at 3.
     */
    fun createPolylineOptions(color: Int, isConnection: Boolean): PolylineOptions {
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
        val spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
        return PolylineOptions().color(color)
                .width(width)
                .zIndex(1f)
                .startCap(RoundCap())
                .endCap(RoundCap())
                .jointType(JointType.ROUND)
                .apply {
                    if (isConnection) {
                        val pattern = listOf<PatternItem>(Dot(), Gap(spacing))
                        pattern(pattern)
                        zIndex(2f)
                    }
                }
    }
}
