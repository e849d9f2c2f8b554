package app.map.mapping

import android.app.Application
import android.content.res.Resources
import android.util.TypedValue
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRegionsModel

/**
 * Maps [Region]s to a list of [PolylineOptions]s that can represent
 * the region solely using polylines.
 */
class RegionPolylineMapper(private val application: Application,
                           private val resources: Resources) : BaseRegionsMapper<MapRegionsModel> {

    /**
     * Maps a list of [Region] to a list of [PolylineOptions] that can be used
     * by a [GoogleMap] to represent regions.
     *
     * @param dataModel a list of [Region] to represent
     * @return [MapRegionsModel] which holds a list of [PolylineOptions] that represent regions
     */
    override fun mapDataModelToViewModel(dataModel: List<Region>): MapRegionsModel {

        //1 dp
        val borderWidth: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)

        //3 dp
        val patternLength: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)
        // Dash and gap share the 3 dp length, so borders draw as equal on/off runs; one pattern
        // list serves every polyline.
        val patternItems = listOf(Dash(patternLength), Gap(patternLength))

        val polylineOptions = mutableListOf<PolylineOptions>()

        for (region in dataModel) {

            // A region without an area or coordinates is skipped rather than failing; an empty
            // input list yields a model with no polylines.
            region.area ?: continue
            region.area.coordinates ?: continue

            val multiPolyCoordinates = region.area.coordinates

            // Coordinates nest as polygons, then point lists, then points; each inner point list
            // becomes its own polyline.
            for (singlePolyCoordinates in multiPolyCoordinates) {

                // Coordinates are stored as [longitude, latitude]
                val polyPoints: List<List<LatLng>> = singlePolyCoordinates.map {
                    // Each entry needs at least two numbers or indexing throws; e.g. [13.4, 52.5]
                    // becomes LatLng(52.5, 13.4).
                    it.map { coordinateList ->
                        LatLng(coordinateList[1], coordinateList[0])
                    }
                }

                for (points in polyPoints) {

                    // A Google Maps polyline is not closed automatically, so an outline closes
                    // only if its last point repeats the first.
                    val polylineOptImpl: PolylineOptions = PolylineOptions()
                        .addAll(points)
                        .color(ContextCompat.getColor(application.applicationContext,
                            R.color.polygon_border))
                        .width(borderWidth)
                        .pattern(patternItems)
                    polylineOptions.add(polylineOptImpl)
                }
            }
        }
        return MapRegionsModel(polylineOptions)
    }
}
