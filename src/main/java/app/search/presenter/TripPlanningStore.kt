package app.search.presenter

import android.location.Location
import io.reactivex.Observable
import io.dortatia.connect.data.Location as DataLocation
import io.dortatia.connect.data.autocomplete.BasePlaceListMapper
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestionWrapper
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.SuggestionListWrapper
import io.dortatia.connect.data.geocode.ReverseGeoCodeResponse
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.data.routes.BaseTicketMapper
import io.dortatia.connect.data.routes.Route
import io.dortatia.connect.data.routes.RouteResults
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import java.util.HashMap

/**
 * Trip-planning state and requests. The generic methods take a mapper, so callers receive mapped
 * view models instead of data models.
 */
interface TripPlanningStore {

    fun hasOrigin(): Boolean

    fun renewAutocompleteSession()

    fun getPassengerCount(): Int

    fun hasDestination(): Boolean

    /**
     * Stores the primary tariff id; null removes it.
     */
    fun setPrimaryTariffId(id: String?)

    fun setOptions(options: List<String>)

    fun setSeatCounts(seatCount: HashMap<String, Int>)

    fun getAccessibilityOptions(): List<String>

    fun getTransportMode(): TransportMode?

    fun setTransportMode(mode: TransportMode?)

    /**
     * Route lookups are by index and may return null.
     */
    fun getRoute(index: Int): Route?

    fun getDuration(index: Int): Long?

    /**
     * The destination, mapped (the mapper receives null when there is none).
     */
    fun <V> getDestination(mapper: BasePlaceMapper<V>): V

    /**
     * The origin, mapped (the mapper receives null when there is none).
     */
    fun <V> getOrigin(mapper: BasePlaceMapper<V>): V

    /**
     * True while the origin is the field being chosen (selection type ORIGIN).
     */
    fun isChoosingOrigin(): Boolean

    fun reverseGeocode(latitude: Double, longitude: Double):
            Observable<ReverseGeoCodeResponse>

    fun searchPlaces(query: String): Observable<SuggestionListWrapper>

    /**
     * at is the ISO time or null for now; by is the DateTimeInfo value (departure/arrival).
     */
    fun searchRoutes(at: String?, by: String):
            Observable<RouteResults>

    fun <V> observeRegions(mapper: BaseRegionsMapper<V>, location: Location): Observable<V>

    fun observeRegion(index: Int): Observable<Region>

    /**
     * Fetches the details of the place at this position of the last list and selects it.
     */
    fun observePlaceDetails(position: Int): Observable<DetailedSuggestionWrapper>

    fun selectRoute(index: Int, selected: Boolean): Observable<Unit>

    fun cancelRequests()

    fun observeRecentPlaces(): Observable<List<Place>>

    fun <V> observePlaceList(mapper: BasePlaceListMapper<V>): Observable<V>

    fun setSelectionType(selectionType: PlaceSelectionType)

    fun <V> observeSelectedPlace(mapper: BasePlaceMapper<V>): Observable<V>

    fun resetSearch()

    /**
     * Every place the user picks (for the field of the current selection type).
     */
    fun <V> observePickedPlace(mapper: BasePlaceMapper<V>): Observable<V>

    /**
     * The current location, each time resetSearch sets it as the origin.
     */
    fun <V> observeOriginSetAsCurrentLocation(mapper: BasePlaceMapper<V>): Observable<V>

    fun <V> observeTickets(mapper: BaseTicketMapper<V>): Observable<V>

    fun observeMaximumPassengers(): Observable<Int>

    fun <V> observeRouteResults(mapper: BaseRouteResultsMapper<V>): Observable<V>

    /**
     * Selects the place at this position of the last list (its details are already known).
     */
    fun selectListedPlace(index: Int)

    /**
     * Makes the current location the reverse-geocoded place.
     */
    fun swapPlaces()

    /**
     * Selects the last reverse-geocoded place (set from map).
     */
    fun selectReverseGeocodedPlace()

    /**
     * This has no return value, so tariff results are not delivered through this call.
     */
    fun requestTariffs(
        startLocation: DataLocation,
        endLocation: DataLocation,
        tariff: List<Tariff>
    )
}
