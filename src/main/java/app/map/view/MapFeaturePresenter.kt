/*
 * Keeps the map in line with the main screen. Each router state goes through showState, which
 * clears the map, redraws the regions and then draws the route of the current results page or the
 * booked ride. The regions, route results and booked ride streams store their latest model in
 * fields and redraw only when the router is in the matching state, so clearMap can rebuild
 * everything later from those fields. A camera gesture sets isUserMovingMap, and the next
 * refreshSearchPin reverse geocodes the position and hands the first place to the router. All
 * subscriptions are added to the base presenter's disposables.
 */
package app.map.view

import android.util.Log
import app.location.CurrentLocationInteractor
import app.location.LocationSettingsManager
import app.map.mapping.MapBookingMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.search.presenter.TripPlanningStore
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.isActive
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapBookingModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRegionsModel
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapRouteModel
import io.dortatia.connect.mainScreen.features.mapFeature.view.MapFeatureView
import io.dortatia.connect.mainScreen.features.ride.model.BookingStatus
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject

/**
 * Decides what the map shows for each main screen state: the region outlines, the selected route
 * of the results, the booked ride with its vehicle, and the search pin used to set a place from the
 * map (autocomplete). The MapFeatureView names are the layout's; each call below says what it does.
 * Everything is handed to the view as it arrives; the view ignores it while the map is not ready,
 * and clearMap (map ready) draws the current state again.
 */
class MapFeaturePresenter @Inject constructor(
    private val mapFeatureView: MapFeatureView,
    private val mainScreenRouter: MainScreenRouter,
    private val mainScreenInteractor: TripPlanningStore,
    private val bookingInteractor: BookingInteractor,
    private val currentLocationInteractor: CurrentLocationInteractor,
    private val locationSettingsManager: LocationSettingsManager,
    private val stringPlaceMapper: BasePlaceMapper<String>,
    private val regionsMapper: BaseRegionsMapper<MapRegionsModel>,
    private val routeResultsMapper: BaseRouteResultsMapper<List<MapRouteModel>>,
    private val bookingMapper: MapBookingMapper,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(mapFeatureView, mainScreenRouter, dialogHelper), MapFeatureContract {

    /**
     * Set on each regions emission and drawn again after every clearRoutes, since clearing the map
     * removes them too.
     */
    private var regionsModel: MapRegionsModel? = null
    /**
     * One model per results page, indexed by currentResultsPage; emptied by resetToInitialState.
     */
    private var routeModels: List<MapRouteModel> = emptyList()
    /**
     * The latest active booking. It is kept outside RIDING_EXPERIENCE and drawn on entering that
     * state.
     */
    private var bookingModel: MapBookingModel? = null
    // The model whose endpoint markers are on the map; they change with the zoom level.
    private var endpointsModel: MapRouteModel? = null
    /**
     * True below ZOOMED_OUT_LEVEL; it picks between the zoomed-out and zoomed-in marker sets.
     */
    private var isZoomedOut = false
    /**
     * Set only by a gesture and consumed by the next refreshSearchPin, so camera moves made by
     * code do not start a reverse geocode.
     */
    private var isUserMovingMap = false
    /**
     * Chooses between drawVehiclePath and updateVehiclePath; clearRoutes resets it so a cleared
     * map gets a fresh path.
     */
    private var isVehiclePathDrawn = false
    /**
     * The leg whose bounds the camera last fitted; clearRoutes resets it so the next drawBooking
     * fits again.
     */
    private var drawnBookingStatus: BookingStatus? = null
    /**
     * Starts disposed, so resetToInitialState and reverseGeocode can remove it before any geocode
     * has run.
     */
    private var geocodeDisposable: Disposable = Disposables.disposed()

    /**
     * Subscribes every stream once; each helper adds its subscription to the base presenter.
     */
    override fun start() {
        super.start()
        observeState()
        observeFirstLocation()
        observeLocationServices()
        observeRouteResults()
        observeResultsPage()
        observeBookedRide()
        observeWelvaNixCardState()
        observeRideScreenScroll()
        observeMapTouches()
        observePlannerFieldClicks()
        // getMapAsync: the layout calls clearMap once the map is ready.
        mapFeatureView.showLocationButton()
    }

    /**
     * Drops the stored routes, so RESULTS draws nothing until new results arrive, and cancels any
     * running reverse geocode.
     */
    override fun resetToInitialState() {
        routeModels = emptyList()
        removeDisposable(geocodeDisposable)
    }

    /**
     * Rebuilds the location layer and the current state from the stored fields, and recentres on
     * the last known position only in START.
     */
    override fun clearMap() {
        applyMyLocationLayer(locationSettingsManager.isLocationEnabled())
        showState(mainScreenRouter.currentState)
        if (mainScreenRouter.currentState == MainScreenState.START) moveCameraToCurrentLocation()
    }

    /**
     * Resets the drawing flags together with the map, so endpoint markers, vehicle path and camera
     * fit are all redone on the next draw.
     */
    override fun clearRoutes() {
        endpointsModel = null
        isVehiclePathDrawn = false
        drawnBookingStatus = null
        mapFeatureView.clearMap()
        drawRegions()
    }

    /**
     * A null position is ignored; otherwise the camera moves there at DEFAULT_ZOOM.
     */
    override fun moveCamera(position: LatLng?) {
        position?.let { mapFeatureView.showLocation(MapLocationModel(it, DEFAULT_ZOOM)) }
    }

    override fun setBottomPadding(bottomPadding: Float) {
        // The padding is truncated to an Int before the animation, e.g. 120.7f becomes 120.
        mapFeatureView.animateMapVerticalPadding(0, bottomPadding.toInt(), PADDING_ANIMATION_MILLIS)
    }

    override fun setVisibleHeight(height: Int) {
        mapFeatureView.setMyLocationButtonBottomMargin(height)
    }

    override fun refresh() {
        moveCameraToCurrentLocation()
    }

    override fun onSlidingButtonClicked() {
        // The confirm button hides and the place under the pin becomes the origin or destination.
        mapFeatureView.showCurrentLocation()
        mainScreenInteractor.selectReverseGeocodedPlace()
    }

    override fun refreshSearchPin(position: LatLng?) {
        // The flag is cleared before geocoding, so each gesture triggers at most one geocode; a
        // null position leaves the flag set for the next call.
        if (!isUserMovingMap || position == null) return
        isUserMovingMap = false
        reverseGeocode(position)
    }

    override fun onZoomChanged(zoom: Float) {
        // Markers are redrawn only when the zoom crosses 12, e.g. from 12.5 to 11.8; moves that
        // stay on one side change nothing.
        val zoomedOut = zoom < ZOOMED_OUT_LEVEL
        if (zoomedOut != isZoomedOut) {
            isZoomedOut = zoomedOut
            endpointsModel?.let { drawEndpointMarkers(it) }
        }
    }

    override fun onZoomIndexSelected(reason: Int) {
        // Only gesture moves count; moves started by the API or by an animation leave
        // isUserMovingMap as it was.
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isUserMovingMap = true
            // The dimming overlay goes and the autocomplete list makes way for the map.
            mapFeatureView.refreshMap()
            mainScreenRouter.onUserStartedMovingMap()
        }
    }

    private fun observeState() = mainScreenRouter.observeState()
        .subscribe { showState(it) }
        .addDisposable()

    private fun showState(state: MainScreenState) {
        // Every state starts from a cleared map with regions; AUTOCOMPLETE returns early and skips
        // the shared steps below.
        clearRoutes()
        when (state) {
            MainScreenState.AUTOCOMPLETE -> {
                // autocomplete padding, dimming overlay on, pin icon, camera listeners on
                mapFeatureView.showError()
                mapFeatureView.removeMarkers()
                updateSearchPinIcon()
                mapFeatureView.showLoading()
                return
            }
            MainScreenState.START -> showStartPadding()
            // top padding below the planner
            MainScreenState.RESULTS -> mapFeatureView.clearPolylines()
            else -> Unit
        }
        // camera listeners off, dimming overlay off, confirm button hidden
        mapFeatureView.showLegend()
        mapFeatureView.refreshMap()
        mapFeatureView.showCurrentLocation()
        // Only RESULTS and RIDING_EXPERIENCE draw stored data; the other states show the regions
        // alone.
        when (state) {
            MainScreenState.RESULTS -> drawSelectedRoute()
            MainScreenState.RIDING_EXPERIENCE -> drawBooking()
            else -> Unit
        }
    }

    /**
     * Chooses by peekHeight > 0; it runs on entering START and on each card state change while in
     * START.
     */
    private fun showStartPadding() {
        // start padding, plus the peek of the operating hours card when it shows
        if (mainScreenRouter.peekHeight > 0) mapFeatureView.hideEmptyState() else mapFeatureView.hideLoading()
    }

    /**
     * Also runs on each planner field click, so the pin follows the field being chosen.
     */
    private fun updateSearchPinIcon() {
        // origin or destination pin for the field being chosen
        if (mainScreenInteractor.isChoosingOrigin()) mapFeatureView.hideLocation() else mapFeatureView.hideMarkerOverlay()
    }

    private fun observePlannerFieldClicks() = mainScreenRouter.observePlannerFieldClick()
        .subscribe { updateSearchPinIcon() }
        .addDisposable()

    /**
     * take(1) makes only the first position move the camera (in START) and start the regions
     * stream for that position; later positions refetch no regions.
     */
    private fun observeFirstLocation() = currentLocationInteractor.getLocationUpdatesObservable()
        .take(1)
        .subscribe({ location ->
            if (mainScreenRouter.currentState == MainScreenState.START) {
                moveCamera(LatLng(location.latitude, location.longitude))
            }
            observeRegions(location)
        }, { logError(it) })
        .addDisposable()

    /**
     * observeOn moves the results to the main thread before the field and the view are touched.
     */
    private fun observeRegions(location: android.location.Location) = mainScreenInteractor.observeRegions(regionsMapper, location)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            regionsModel = it
            drawRegions()
        }, { logError(it) })
        .addDisposable()

    private fun drawRegions() {
        // Nothing is drawn while no regions have arrived.
        regionsModel?.polylines?.forEach { mapFeatureView.addPolyline(it) }
    }

    /**
     * LocationSettingsManager's subject is seeded, so this emits the current state on subscription
     * and afterwards only changes.
     */
    private fun observeLocationServices() = locationSettingsManager.observeLocationServices()
        .subscribe { applyMyLocationLayer(it) }
        .addDisposable()

    private fun applyMyLocationLayer(isLocationEnabled: Boolean) {
        // my-location layer on / off
        if (isLocationEnabled) mapFeatureView.resetCamera() else mapFeatureView.removePolylines()
    }

    private fun moveCameraToCurrentLocation() {
        // Does nothing when no position is known.
        currentLocationInteractor.getLastKnownLocation()?.let { moveCamera(LatLng(it.latitude, it.longitude)) }
    }

    private fun observeRouteResults() = mainScreenInteractor.observeRouteResults(routeResultsMapper)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Each emission replaces all routes. In RESULTS the page is redrawn at once; otherwise
            // it waits until showState reaches RESULTS.
            routeModels = it
            if (mainScreenRouter.currentState == MainScreenState.RESULTS) {
                clearRoutes()
                drawSelectedRoute()
            }
        }, { logError(it) })
        .addDisposable()

    private fun observeResultsPage() = mainScreenRouter.observeResultsPageChanged()
        .subscribe {
            // Switching results pages clears the previous route before drawing the new one.
            if (mainScreenRouter.currentState == MainScreenState.RESULTS) {
                clearRoutes()
                drawSelectedRoute()
            }
        }
        .addDisposable()

    private fun drawSelectedRoute() {
        // A negative page is clamped to 0, and an out-of-range page or an error route draws
        // nothing; e.g. page -1 with two routes draws the first route.
        val route = routeModels.getOrNull(mainScreenRouter.currentResultsPage.coerceAtLeast(0)) ?: return
        if (route.isError) return
        // route polylines and endpoint dots
        mapFeatureView.addPolylines(route.polylines)
        mapFeatureView.showRoute(route.markers)
        drawEndpointMarkers(route)
        // The camera fits the route only when it has bounds.
        route.latLngBounds?.let { mapFeatureView.zoomToBounds(it) }
    }

    private fun drawEndpointMarkers(model: MapRouteModel) {
        // Remembered so onZoomChanged can redraw it with the other marker set; a null marker set
        // passes four nulls and removes all four markers.
        endpointsModel = model
        val markers = if (isZoomedOut) model.zoomedOutMarkers else model.zoomedInMarkers
        // origin, destination, pickup and dropoff markers; null removes one
        mapFeatureView.addMarker(markers?.originMarker)
        mapFeatureView.updateMarker(markers?.destinationMarker)
        mapFeatureView.showMarker(markers?.pickupMarker)
        mapFeatureView.addVehicleMarker(markers?.dropoffMarker)
    }

    /**
     * FinishedRide and inactive rides are dropped, so bookingModel keeps the last active booking
     * after the ride ends.
     */
    private fun observeBookedRide() = bookingInteractor.getBookedRideUpdates()
        .filter { it != BookedRide.FinishedRide && it.isActive() }
        .map { bookingMapper.mapDataModelToViewModel(it) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            bookingModel = it
            if (mainScreenRouter.currentState == MainScreenState.RIDING_EXPERIENCE) drawBooking()
        }, { logError(it) })
        .addDisposable()

    private fun drawBooking() {
        val booking = bookingModel ?: return
        // The status picks the leg: REQUESTED the requested route, WAITING_FOR_PICKUP the pickup
        // route, GOING_TO_DROPOFF the dropoff route, FINISHED none. The expression has no else, so
        // every BookingStatus must be listed.
        val route = when (booking.currentStatus) {
            BookingStatus.REQUESTED -> booking.requestedRideRouteModel
            BookingStatus.WAITING_FOR_PICKUP -> booking.pickupRouteModel
            BookingStatus.GOING_TO_DROPOFF -> booking.dropoffRouteModel
            BookingStatus.FINISHED -> null
        }
        route?.let {
            // booking polylines and markers replace the previous ones
            mapFeatureView.showPolylines(it.polylines)
            mapFeatureView.addMarkers(it.markers)
            drawEndpointMarkers(it)
            // The camera is fitted only when the leg changes, so updates do not fight the user.
            if (drawnBookingStatus != booking.currentStatus) {
                it.latLngBounds?.let { bounds -> mapFeatureView.zoomToBounds(bounds) }
            }
        }
        // Recorded even when the leg has no route, so the next status change is detected against
        // the last status seen.
        drawnBookingStatus = booking.currentStatus
        // the vehicle's next destinations, replaced on each update
        mapFeatureView.hideError()
        booking.destinationsRouteModel?.let { mapFeatureView.showRouteAndMarkers(it.polylines, it.markers) }
        // The first path after a clear is drawn; later ones update the drawn path.
        booking.mapVehiclePathModel?.let {
            if (isVehiclePathDrawn) {
                mapFeatureView.updateVehiclePath(it, true)
            } else {
                mapFeatureView.drawVehiclePath(it)
                isVehiclePathDrawn = true
            }
        }
    }

    /**
     * Other card states change no view; START padding is reapplied on every card state so it
     * follows the current peekHeight.
     */
    private fun observeWelvaNixCardState() = mainScreenRouter.observeWelvaNixCardState()
        .subscribe { state ->
            when (state) {
                // my-location button above the card peek / back down
                WELVA_NIX_CARD_COLLAPSED -> mapFeatureView.enableLocation()
                WELVA_NIX_CARD_HIDDEN -> mapFeatureView.hideRoute()
            }
            if (mainScreenRouter.currentState == MainScreenState.START) showStartPadding()
        }
        .addDisposable()

    /**
     * Passes each scroll value straight to the view.
     */
    private fun observeRideScreenScroll() = mainScreenRouter.observeRideScreenScroll()
        .subscribe { mapFeatureView.setMyLocationButtonTopMarginBasedOnRideScreenScroll(it) }
        .addDisposable()

    /**
     * Passes each touch straight to the view.
     */
    private fun observeMapTouches() = mainScreenRouter.observerOnMapTouch()
        .subscribe { mapFeatureView.onMapTouch(it) }
        .addDisposable()

    private fun reverseGeocode(position: LatLng) {
        // A new geocode cancels the previous one, so only the latest pin position reports. Started
        // and finished are paired on success, on an empty response and on error.
        removeDisposable(geocodeDisposable)
        mainScreenRouter.notifyReverseGeoCodingStarted()
        geocodeDisposable = mainScreenInteractor.reverseGeocode(position.latitude, position.longitude)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                response.places.firstOrNull()?.let {
                    mainScreenRouter.onReverseGeoCodePlaceChanged(stringPlaceMapper.mapDataModelToViewModel(it))
                    // the confirm button
                    mapFeatureView.showEmptyState()
                }
                mainScreenRouter.notifyReverseGeoCodingFinished()
            }, {
                logError(it)
                mainScreenRouter.notifyReverseGeoCodingFinished()
            })
        // Added to the base presenter so it is disposed together with the other subscriptions.
        addDisposable(geocodeDisposable)
    }

    /**
     * Errors go only to the debug log, and the failed stream is not resubscribed.
     */
    private fun logError(throwable: Throwable) {
        Log.d(TAG, "Map data not shown", throwable)
    }

    private companion object {
        val TAG: String = MapFeaturePresenter::class.java.simpleName
        /**
         * DEFAULT_ZOOM and ZOOMED_OUT_LEVEL are Google Maps zoom levels.
         */
        const val DEFAULT_ZOOM = 15f
        const val ZOOMED_OUT_LEVEL = 12f
        const val PADDING_ANIMATION_MILLIS = 200L
        // bottom sheet states of the operating hours card
        const val WELVA_NIX_CARD_COLLAPSED = 4
        const val WELVA_NIX_CARD_HIDDEN = 5
    }
}
