/*
 * Dagger module for the map feature. It hands out the view it was constructed with and builds the
 * booking, destination, place, region and route-result mappers, bound to their base interfaces.
 * RouteMapItemsHelper, Application and Resources must be provided elsewhere in the graph. Only the
 * presenter is scoped; the other providers are unscoped, so each injection creates a fresh
 * instance.
 */
package app.mapfeature.di

import android.app.Application
import android.content.res.Resources
import app.map.mapping.MapBookingMapper
import app.map.mapping.MapDestinationsMapper
import app.map.mapping.MapLocationPlaceMapper
import app.map.mapping.MapRouteMapper
import app.map.mapping.MapStringPlaceMapper
import app.map.mapping.RegionPolylineMapper
import app.map.view.MapFeatureContract
import app.map.view.MapFeaturePresenter
import app.mapfeature.route.RouteMapItemsHelper
import app.component.MainScreenFeatureScope
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRegionsModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel
import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureView

/**
 * The view is a constructor argument, so the module has to be created with a view before the
 * component that uses it is built.
 */
@Module
class MapFeatureModule(val mapFeatureView: MapFeatureView) {

    @Provides
    fun provideMapFeatureView(): MapFeatureView = mapFeatureView

    /**
     * The destination mapper is provided by its own class so that createBookingMapper can take it
     * as a dependency.
     */
    @Provides
    fun provideDestinationsMapper(routeMapItemsHelper: RouteMapItemsHelper): MapDestinationsMapper =
        MapDestinationsMapper(routeMapItemsHelper)


    @Provides
    fun createBookingMapper(routeMapItemsHelper: RouteMapItemsHelper, mapDestinationsMapper: MapDestinationsMapper): MapBookingMapper =
        MapBookingMapper(routeMapItemsHelper, mapDestinationsMapper)

    @Provides
    fun provideLocationPlaceMapper(): BasePlaceMapper<MapLocationModel?> = MapLocationPlaceMapper()

    @Provides
    fun provideStringPlaceMapper(): BasePlaceMapper<String> = MapStringPlaceMapper()

    /**
     * Needs both Application and Resources from the graph.
     */
    @Provides
    fun provideRegionsMapper(application: Application, resources: Resources): BaseRegionsMapper<MapRegionsModel> =
        RegionPolylineMapper(application, resources)

    @Provides
    fun provideRouteResultsMapper(routeMapItemsHelper: RouteMapItemsHelper): BaseRouteResultsMapper<List<MapRouteModel>> =
        MapRouteMapper(routeMapItemsHelper)

    /**
     * Binds the concrete presenter to the contract interface. The scope gives one presenter for
     * each instance of the scoped component.
     */
    @Provides
    @MainScreenFeatureScope
    fun providePresenter(mapFeaturePresenter: MapFeaturePresenter): MapFeatureContract =
        mapFeaturePresenter
}
