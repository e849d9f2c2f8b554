package app.mapfeature.di

import android.app.Application
import android.content.res.Resources
import app.map.mapping.MapBookingMapper
import app.map.mapping.MapDestinationsMapper
import app.map.mapping.MapLocationPlaceMapper
import app.map.mapping.MapRouteMapper
import app.map.mapping.MapStringPlaceMapper
import app.map.mapping.RegionPolylineMapper
import app.mapfeature.presenter.MapFeatureContract
import app.map.view.MapFeaturePresenter
import app.mapfeature.route.RouteMapItemsHelper
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRegionsModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel
import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureView

/**
 * Factories for the map feature's mappers and presenter. Each mapper factory returns a new
 * instance on every call.
 */
class MapFeatureModule(val mapFeatureView: MapFeatureView) {

    /**
     * The booking mapper hands destination routes to the given MapDestinationsMapper, so both
     * should get the same RouteMapItemsHelper setup.
     */
    fun createBookingMapper(routeMapItemsHelper: RouteMapItemsHelper, mapDestinationsMapper: MapDestinationsMapper): MapBookingMapper =
        MapBookingMapper(routeMapItemsHelper, mapDestinationsMapper)

    fun provideLocationPlaceMapper(): BasePlaceMapper<MapLocationModel> = MapLocationPlaceMapper()

    fun provideStringPlaceMapper(): BasePlaceMapper<String> = MapStringPlaceMapper()

    /**
     * The regions mapper needs both the application and its resources.
     */
    fun provideRegionsMapper(application: Application, resources: Resources): BaseRegionsMapper<MapRegionsModel> =
        RegionPolylineMapper(application, resources)

    fun provideRouteResultsMapper(routeMapItemsHelper: RouteMapItemsHelper): BaseRouteResultsMapper<List<MapRouteModel>> =
        MapRouteMapper(routeMapItemsHelper)

    /**
     * Returns the injected presenter itself, exposed only through its contract type.
     */
    fun providePresenter(mapFeaturePresenter: MapFeaturePresenter): MapFeatureContract =
        mapFeaturePresenter
}
