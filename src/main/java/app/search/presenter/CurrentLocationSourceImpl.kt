/*
 * Turns the location-services switch and device location fixes into a current-location place and a
 * default place list. The constructor subscribes to the location-services state and to history
 * changes. When services turn on, a loading placeholder is shown and reverse geocoding of location
 * updates starts. When they turn off, a no-permission placeholder is shown. Every emission
 * rebuilds the list as current location, then the set-from-map entry, then history. Both subjects
 * are BehaviorSubjects, so late subscribers get the latest value, and onDestroy ends all
 * subscriptions.
 */
package app.search.presenter

import android.util.Log
import app.location.CurrentLocationInteractor
import app.location.LocationSettingsManager
import app.network.api.ConnectApi
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.data.autocomplete.Suggestion
import javax.inject.Inject

class CurrentLocationSourceImpl @Inject constructor(
    private val connectApi: ConnectApi,
    private val locationSettingsManager: LocationSettingsManager,
    private val currentLocationInteractor: CurrentLocationInteractor,
    private val placesHistoryInteractor: PlacesHistoryInteractor
) : CurrentLocationSource {

    /**
     * Emits nothing until emitDefaultPlaces first runs; after that, each new subscriber gets the
     * latest list at once.
     */
    private val defaultPlacesSubject = io.reactivex.subjects.BehaviorSubject.create<List<Place>>()
    /**
     * Gets values only from a successful geocode; the loading and no-permission placeholders never
     * reach it.
     */
    private val currentLocationPlaceSubject = io.reactivex.subjects.BehaviorSubject.create<Place>()

    /**
     * Must be assigned before emitDefaultPlaces or getCurrentLocation runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentLocationPlace: Place

    /**
     * Starts out already disposed, so the first subscribeToLocationUpdates and an early onDestroy
     * need no null check.
     */
    private var locationDisposable: Disposable = Disposables.disposed()
    private val disposables = CompositeDisposable()

    init {
        observeLocationServices()
        observeHistoryUpdates()
    }

    private fun subscribeToLocationUpdates() {
        // Ending the previous chain keeps one geocoding subscription at a time, so repeated
        // refresh calls restart it rather than stacking.
        if (!locationDisposable.isDisposed) {
            locationDisposable.dispose()
        }

        // take(1) keeps only the first location that geocodes to a place. Later fixes are ignored
        // until refresh() runs or location services are switched on again.
        locationDisposable = currentLocationInteractor.getLocationUpdatesObservable()
                .flatMap { connectApi.getReverseGeocode(it.latitude, it.longitude).subscribeOn(Schedulers.io()) }
                .filter { it.places.isNotEmpty() }
                .take(1)
                .subscribe({
                    // The filter above guarantees index 0 exists; the first returned place becomes
                    // the current location.
                    currentLocationPlace = it.places[0]
                    // Changes the type on the response's own place object.
                    currentLocationPlace.apply { type = PlaceType.CURRENT_LOCATION }
                    // The default list is rebuilt before currentLocationPlaceSubject emits, so
                    // list subscribers see the new place first.
                    emitDefaultPlaces()
                    currentLocationPlaceSubject.onNext(currentLocationPlace)
                }, { onLocationError(it) })
    }

    /**
     * Only logs the error. The chain has ended and currentLocationPlace stays the loading
     * placeholder until refresh or a services switch-on subscribes again.
     */
    private fun onLocationError(e: Throwable) {
        Log.d(TAG, "Error getting current location updates: ", e)
    }

    /**
     * Creates a new entry on each call.
     */
    private fun createSetFromMapSuggestion() = Suggestion(type = PlaceType.SET_FROM_MAP)

    /**
     * Reads history from storage on each call. For example, history [A, B] gives [current,
     * set-from-map, A, B], and empty history gives two entries.
     */
    private fun emitDefaultPlaces() {
        val defaultPlaces = ArrayList<Place>()
        defaultPlaces.add(currentLocationPlace)
        defaultPlaces.add(createSetFromMapSuggestion())
        defaultPlaces.addAll(placesHistoryInteractor.getHistory())
        defaultPlacesSubject.onNext(defaultPlaces)
    }

    private fun observeLocationServices() {
        disposables.add(locationSettingsManager.observeLocationServices()
                .subscribe { isLocationServicesOn ->
                    if (isLocationServicesOn) {
                        // Shown until the geocode below delivers a real place.
                        currentLocationPlace = DetailedSuggestion(type = PlaceType.CURRENT_LOCATION_LOADING)
                        emitDefaultPlaces()

                        subscribeToLocationUpdates()
                    } else {
                        currentLocationPlace = DetailedSuggestion(type = PlaceType.CURRENT_LOCATION_NO_PERMISSION)
                        emitDefaultPlaces()
                    }
                })
    }

    private fun observeHistoryUpdates() {
        // Each history change rebuilds the list, so new history entries appear under the current
        // location.
        disposables.add(placesHistoryInteractor.observeHistoryUpdates()
                .subscribe { emitDefaultPlaces() })
    }

    /**
     * Maps each emission for each subscriber, and a new subscriber first gets the last geocoded
     * place.
     */
    override fun <V> observeCurrentLocation(mapper: BasePlaceMapper<V>) =
            currentLocationPlaceSubject.map { mapper.mapDataModelToViewModel(it) }

    /**
     * Throws ClassCastException if the stored place is not a DetailedSuggestion.
     */
    override fun getCurrentLocation() = currentLocationPlace as DetailedSuggestion

    /**
     * hide() stops callers from casting back to the subject and pushing their own lists.
     */
    override fun observeDefaultPlaces(): Observable<List<Place>> = defaultPlacesSubject.hide()

    override fun refresh() {
        // Does nothing when location is off, so the no-permission placeholder stays.
        if (locationSettingsManager.isLocationEnabled()) {
            subscribeToLocationUpdates()
        }
    }

    override fun onDestroy() {
        // After this a disposed CompositeDisposable disposes anything added to it, so the instance
        // cannot be restarted.
        disposables.dispose()
        locationDisposable.dispose()
    }

    companion object {
        private val TAG = CurrentLocationSourceImpl::class.java.simpleName
    }
}
