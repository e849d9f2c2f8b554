/*
 * Turns route results into one comparison-bar entry per distinct transport mode, each with an icon
 * and a label. Modes come from each route's type and subtype, deduplicated in first-seen order,
 * then matched against fixed type/subtype pairs. Any mode that matches none of them gets the
 * generic icon and the "other" text.
 */
package app.comparison.mapper

import android.content.res.Resources
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.data.routes.RouteResults
import io.dortatia.connect.data.routes.isRideshare
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.ModeComparisonModel
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode

/**
 * Provides a list of [ModeComparisonModel] from a [RouteResults].
 *
 * @param resources The language specific resources where text and other string messages are defined.
 */
class ModeComparisonModelMapper(val resources: Resources)
    : BaseRouteResultsMapper<List<ModeComparisonModel>> {

    override fun mapDataModelToViewModel(dataModel: RouteResults): List<ModeComparisonModel> {

        val modeComparisonModels = mutableListOf<ModeComparisonModel>()

        // distinct uses TransportMode equality, the same equality the when branches below match
        // on; e.g. routes typed shared_vehicle/bike, shared_vehicle/bike and public_transport
        // yield two modes, in that order.
        val transportModes = dataModel
                .routes
                .map { TransportMode(it.type, it.subtype) }
                .distinct()

        // The rideshare label is the name of the first route passing isRideshare, and is null when
        // none passes.
        val rideshareName = dataModel.routes.firstOrNull { it.isRideshare() }?.name

        for (mode in transportModes) {
            val iconAndSublabelLabel = when (mode) {
                // Only exact type/subtype pairs match, so a rideshare or public_transport mode
                // that carries a non-null subtype falls through to the generic branch.
                TransportMode("rideshare", null) ->
                    Pair(R.drawable.icon_rideshare, rideshareName)
                TransportMode("public_transport", null) ->
                    Pair(R.drawable.icon_public_transport, resources.getString(R.string.public_transport))
                TransportMode("shared_vehicle", "car") ->
                    Pair(R.drawable.icon_car_sharing, resources.getString(R.string.car_sharing))
                TransportMode("shared_vehicle", "bike") ->
                    Pair(R.drawable.icon_bike_sharing, resources.getString(R.string.bike_sharing))
                TransportMode("shared_vehicle", "scooter") ->
                    Pair(R.drawable.icon_scooter_sharing, resources.getString(R.string.scooter_sharing))
                TransportMode("ridehailing", null) ->
                    Pair(R.drawable.icon_ride_hailing, resources.getString(R.string.ride_hailing))
                else ->
                    Pair(R.drawable.icon_generic_transport, resources.getString(R.string.other))
            }
            modeComparisonModels.add(
                    ModeComparisonModel(iconAndSublabelLabel.first, iconAndSublabelLabel.second, mode)
            )
        }

        return modeComparisonModels
    }
}
