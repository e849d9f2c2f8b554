/*
 * Holds the state of one trip search (origin, destination, seat counts per tariff, accessibility
 * options, and the latest place and route lists) and exposes it to screens through Rx subjects
 * that each caller reads through its own mapper. Autocomplete, recent places and reverse geocoding
 * fill the place list. An index into that list picks a place, which becomes origin or destination
 * depending on the selection type. searchRoutes needs both ends set and turns the seat counts into
 * query keys; its results become the route list that observeRegion, getRoute and selectRoute index
 * into. Transport mode and the primary tariff id are kept in the object persister rather than in
 * fields.
 */
package app.search.presenter

import android.location.Location

import app.connect.session.ConnectSession
import app.location.CurrentLocationInteractor
import app.network.api.ConnectApi
import app.passenger.api.PassengerRepository
import app.core.common.payments.interactor.PaymentsInteractor
import app.payments.braintree.BraintreeWrapper
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.utils.persistence.ObjectPersister

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

import io.dortatia.connect.data.autocomplete.BasePlaceListMapper
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.DetailedSuggestionWrapper
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.data.autocomplete.SuggestionListWrapper
import io.dortatia.connect.data.geocode.ReverseGeoCodeResponse
import io.dortatia.connect.data.payments.BraintreePreparatoryData
import io.dortatia.connect.data.payments.isBraintreeProcessor
import io.dortatia.connect.data.payments.PreparatoryDataRequest
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.data.routes.BaseTicketMapper
import io.dortatia.connect.data.routes.CallProvider
import io.dortatia.connect.data.routes.Route
import io.dortatia.connect.data.routes.isRideshare
import io.dortatia.connect.data.routes.RouteProperties
import io.dortatia.connect.data.routes.RouteResults
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.data.routes.TariffsWrapper
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode

import java.util.UUID
import javax.inject.Inject

/**
 * Every index argument below refers to placeList or routesList as this same instance last filled
 * them, so an index is only meaningful against the list the caller last observed from here.
 */
class RouteSearchPresenter @Inject constructor(
  private val passengerApi: PassengerRepository,
  private val connectApi: ConnectApi,
  private val defaultPlacesInteractor: CurrentLocationSource,
  private val placesHistoryInteractor: PlacesHistoryInteractor,
  private val backendConfigurationInteractor: ConnectSession,
  private val bookingInteractor: BookingInteractor,
  private val currentLocationInteractor: CurrentLocationInteractor,
  private val paymentsInteractor: PaymentsInteractor,
  private val braintreeWrapper: BraintreeWrapper,
  private val userAccountPersisterHelper: UserAccountPersisterHelper,
  private val analyticsSender: AnalyticsSender,
  private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
  private val persister: ObjectPersister
  ) : TripPlanningStore {


  /**** Initialization Phase ***/

  override fun setTransportMode(mode: TransportMode?) {
    // A null mode is ignored rather than clearing the stored one, so getTransportMode keeps
    // returning the earlier choice.
    mode?.let { persister.save(Keys.TRANSPORT_MODE, it) }
  }

  override fun getTransportMode(): TransportMode? {
    return persister.get(Keys.TRANSPORT_MODE, TransportMode::class.java)
  }

  override fun requestTariffs(
    from: io.dortatia.connect.data.Location,
    to: io.dortatia.connect.data.Location,
    tariffs: List<Tariff>
  ) {
    // Sets both ends directly, bypassing setSelectedPlace, so nothing is added to history and
    // placeSubject does not emit.
    origin = DetailedSuggestion(location = from)
    destination = DetailedSuggestion(location = to)
    // Builds the seat map from the tariffs, e.g. ids "a" with 2 and "b" with 1 give {a=2, b=1}; a
    // repeated id keeps the last count.
    setSeatCounts(tariffs.map { it.id to it.passengerCount }.toMap(HashMap()))
  }

  override fun setOptions(options: List<String>) {
    // Replaces the whole list; searchRoutes reads it both for the query keys and for analytics.
    accessibilityOptions = options
  }


  /**** Location Picker Phase ***/
  // This stream gives us a renewed list of places, e.g. as the user changes the query.
  private val placeListSubject: Subject<List<Place>> = PublishSubject.create()
  /**
   * A PublishSubject, so a subscriber only receives lists emitted after it subscribes.
   */
  override fun <V> observePlaceList(mapper: BasePlaceListMapper<V>): Observable<V> =
    placeListSubject.map { places ->
      mapper.mapDataModelToViewModel(places)
    }

  // This stream gives us the place the user picked from the list. One emission per picked place.
  private val placeSubject: Subject<Place> = BehaviorSubject.create()
  override fun <V> observePickedPlace(mapper: BasePlaceMapper<V>): Observable<V> =
    placeSubject.map { place ->
      mapper.mapDataModelToViewModel(place)
    }
  // This stream gives us the current location whenever it is set as the origin.
  private val originSetAsCurrentLocationSubject: Subject<Place> = BehaviorSubject.create()
  override fun <V> observeOriginSetAsCurrentLocation(mapper: BasePlaceMapper<V>): Observable<V> =
    originSetAsCurrentLocationSubject.map { place ->
      mapper.mapDataModelToViewModel(place)
    }

  /**
   * A BehaviorSubject, so a new subscriber immediately gets the latest reverse-geocoded place, or
   * the current location pushed by swapPlaces.
   */
  private val reverseGeoCodedPlaceSubject: Subject<Place> = BehaviorSubject.create()
  override fun <V> observeSelectedPlace(mapper: BasePlaceMapper<V>): Observable<V> =
    reverseGeoCodedPlaceSubject.map { place ->
      mapper.mapDataModelToViewModel(place)
    }

  /**
   * Also emits an empty RouteResults when a search fails, so observers can clear their list.
   */
  private val routeResultsSubject: Subject<RouteResults> = PublishSubject.create()
  override fun <V> observeRouteResults(mapper: BaseRouteResultsMapper<V>): Observable<V> =
    routeResultsSubject.map { place ->
      mapper.mapDataModelToViewModel(place)
    }


  /**
   * Fed only by observeRegion, once the route's region has loaded.
   */
  private val ticketsSubject: Subject<TariffsWrapper> = PublishSubject.create()
  override fun <V> observeTickets(mapper: BaseTicketMapper<V>): Observable<V> =
    ticketsSubject.map { wrapper ->
      mapper.mapDataModelToViewModel(wrapper)
    }
  private val maximumPassengersSubject: Subject<Int> = PublishSubject.create()
  /**
   * hide() returns a plain Observable, so callers cannot push values into the subject.
   */
  override fun observeMaximumPassengers(): Observable<Int> =
    maximumPassengersSubject.hide()
  override fun selectListedPlace(index: Int) {
    // An out-of-range index does nothing. The cast requires the stored place to be a
    // DetailedSuggestion; any other Place throws ClassCastException.
    placeList.getOrNull(index)?.let {
      setSelectedPlace(it as DetailedSuggestion)
    }
  }
  override fun <V> observeRegions(mapper: BaseRegionsMapper<V>, location: Location): Observable<V> {
    return backendConfigurationInteractor.fetchRegionsForLocation(location).map {
      mapper.mapDataModelToViewModel(it.regions)
    }
  }

  private var placeList: List<Place> = emptyList()

  override fun searchPlaces(text: String): Observable<SuggestionListWrapper> {
    // With a last known location the nearby endpoint is used, otherwise plain autocomplete. Both
    // pass the session token, so successive queries share a session until
    // renewAutocompleteSession.
    return (currentLocationInteractor.getLastKnownLocation()
      ?.let {
        connectApi
          .getSuggestionsNearby(
            text,
            it,
            autocompleteSessionToken
          )
      }
      ?: connectApi.getAutocompleteSuggestions(text, autocompleteSessionToken))
      .subscribeOn(Schedulers.io())
      .doAfterNext {
        // Kept so index-based lookups in observePlaceDetails and selectListedPlace match the list
        // last emitted.
        placeList = it.suggestions
        placeListSubject.onNext(placeList)
      }
  }

  private fun setSelectedPlace(place: DetailedSuggestion) {
    // The selection type decides which end the place fills; any other type only records history
    // and emits.
    when (getSelectionType()) {
      PlaceSelectionType.ORIGIN -> {
        this.origin = place
      }
      PlaceSelectionType.DESTINATION -> {
        this.destination = place
      }
      else -> {}
    }
    placesHistoryInteractor.addPlace(place)
    placeSubject.onNext(place)
  }
  override fun searchRoutes(at: String?, by: String): Observable<RouteResults> {
    // Add the primary ticket to the SelectedTickets Map in case it does not exist
    getPrimaryTariffId()?.let {
      if (!selectedTickets.containsKey(it)) {
        // The primary tariff gets a default of one seat only when no count exists for it yet.
        selectedTickets[it] = 1
      }
    }

    // Each tariff id becomes its own key, e.g. {adult=2} becomes
    // "options[rideshare[tariffs[adult]]]" = 2.
    val selectedTariffs = selectedTickets.mapKeys {
      "options[rideshare[tariffs[${it.key}]]]"
    }

    // Each option name maps to the value 1, e.g. "wheelchair" becomes
    // "options[rideshare[bookable_accessibility_options[wheelchair]]]" to 1.
    val optionParameters = getAccessibilityOptions().map {
      "options[rideshare[bookable_accessibility_options[$it]]]" to 1
    }.toMap()

    return if (origin != null && destination != null) {
      // The local copies fix both ends for this request even if the fields change before
      // subscription.
      val originData = origin!!
      val destinationData = destination!!

      // Analytics fire when the Observable is built, before any subscription and regardless of
      // whether the request succeeds.
      analyticsSender.trackRouteSearch(
        originData.location.lat,
        originData.location.lng,
        destinationData.location.lat,
        destinationData.location.lng
      )
      if (getAccessibilityOptions().isNotEmpty()) {
        analyticsSender.trackAccessibilityOptions(getAccessibilityOptions())
      }

      connectApi.getRouteResults(
        originData.location.lat,
        originData.location.lng,
        destinationData.location.lat,
        destinationData.location.lng,
        originData.location.address,
        destinationData.location.address,
        originData.location.name,
        destinationData.location.name,
        at,
        by,
        selectedTariffs,
        optionParameters
      )
        .subscribeOn(Schedulers.io())
        .flatMap { searchAgainIfInvalidTariffsError(it, at, by) }
        .doOnError {
          // The stale route list is dropped and observers get an empty result; the error still
          // reaches the subscriber.
          routesList = emptyList()
          routeResultsSubject.onNext(RouteResults())
        }
        .doAfterNext {
          // The route list is stored before the subject emits, so observers of routeResultsSubject
          // can index the new routes.
          routesList = it.routes
          routeResultsSubject.onNext(it)
        }
    } else {
      val exception =
        RuntimeException("Origin or Destination was null when requesting routes")
      // The failure is logged and returned as an error Observable; nothing is thrown to the
      // caller.
      firebaseAnalyticsWrapper.logException(exception)
      Observable.error(exception)
    }
  }

  override fun isChoosingOrigin(): Boolean {
    // Also true before any call to setSelectionType, since the field starts as ORIGIN.
    return getSelectionType() == PlaceSelectionType.ORIGIN
  }

  // Searches again without the stored tariff selection when the rideshare route reports error DRT074
  private fun searchAgainIfInvalidTariffsError(
    routeResults: RouteResults,
    at: String?,
    by: String
  ): Observable<RouteResults> {
    // Only the first rideshare route is checked, and only for that error code; any other result
    // passes through unchanged.
    return routeResults.routes
      .firstOrNull { it.isRideshare() }
      ?.errors
      ?.firstOrNull { it.code == "DRT074" }
      ?.let {
        // Removes the persisted primary tariff, so this and later searches no longer add a default
        // ticket for it.
        setPrimaryTariffId(null)
        setSeatCounts(HashMap())
        // A full new search: it fires analytics again and updates routesList and
        // routeResultsSubject itself, and its emissions replace the original result downstream.
        searchRoutes(at, by)
      }
      ?: Observable.just(routeResults)
  }

  /**
   * Filled only by searchRoutes; emptied on a search error or by cancelRequests.
   */
  private var routesList: List<Route> = emptyList()

  override fun getPassengerCount(): Int {
    // Sums all seat counts, e.g. {a=2, b=1} gives 3; an empty map counts as one passenger.
    return if (selectedTickets.isNotEmpty()) {
      selectedTickets.values.sum()
    } else {
      1
    }
  }

  override fun observeRegion(index: Int): Observable<Region> {
    // Loads the region of the route at this index. An invalid index, null properties or a missing
    // regionId give an error Observable instead.
    return routesList
      .getOrNull(index)
      ?.properties
      ?.let { routeProperties ->
        routeProperties.regionId?.let { regionId ->
          passengerApi.getRegion(regionId)
            .subscribeOn(Schedulers.io())
            .doAfterNext { region ->
              val selectedTariffs = resolveTariffs(routeProperties, region)
              // Sends all of the region's tariffs together with the chosen ones and its
              // categories, then the region's per-booking passenger cap.
              ticketsSubject.onNext(TariffsWrapper(region.tariffs, selectedTariffs, region.tariffCategories))
              maximumPassengersSubject.onNext(region.operatingParameters.maximumPassengersPerBooking)
            }
        }
      }
      ?: Observable.error(RuntimeException("Route properties or regionId was null or index was invalid"))
  }

  override fun getRoute(index: Int): Route? {
    return routesList.getOrNull(index)
  }

  override fun getDuration(index: Int): Long? {
    // Null when the route, its properties or its processing time is missing.
    return getRoute(index)?.properties?.processingTime?.time
  }

  private fun resolveTariffs(
    routeProperties: RouteProperties,
    region: Region
  ): List<Tariff> {
    // Tariffs already on the route take precedence; only a null or empty list falls back to the
    // seat map.
    return routeProperties.selectedTariffs.takeIf {
      it.isNullOrEmpty().not()
    } ?: mutableListOf<Tariff>().also { selectedTariffs ->
      // use same seat counts as the ticket picker
      if (selectedTickets.isNotEmpty()) {
        selectedTickets.forEach { selectedTicket ->
          region.tariffs.find { tariff -> tariff.id == selectedTicket.key }?.let {
            it.passengerCount = selectedTicket.value
            selectedTariffs.add(it)
          }
        }
      } else {
        // With no seat map this is always one passenger. first() throws if the region has no
        // tariffs.
        val defaultTariff = region.tariffs.first().apply {
          passengerCount = this@RouteSearchPresenter.getPassengerCount()
        }
        selectedTariffs.add(defaultTariff)
      }
    }
  }

  override fun selectRoute(
    index: Int,
    callRequired: Boolean
  ): Observable<Unit> {
    // An invalid index, null properties or a missing booking object give an error Observable.
    return routesList
      .getOrNull(index)
      ?.properties
      ?.bookingObject
      ?.let { bookingObject ->
        if (callRequired) {
          // Mutates the stored route's booking object, so the call provider stays on it for later
          // selections of this route.
          bookingObject.callableAt = listOf(CallProvider("twilio"))
        }
        // The checks below are made because we have different scenarios
        // depending on which payment processor is in use.
        paymentsInteractor.getPaymentMethod()?.let { pm ->
          if (pm.isBraintreeProcessor()) {
            // Braintree chain: fetch the client token, initialise the client, collect device data,
            // upload it as preparatory data for this payment method and user, then book. Each step
            // waits on the previous one, and an error in any step skips the booking. A
            // non-Braintree method, or no payment method at all, books directly through the elvis
            // below.
            paymentsInteractor.requestPaymentProviderTokens("braintree")
              .doOnNext {
                braintreeWrapper.initClient(it.tokens.clientToken)
              }
              .flatMap {
                braintreeWrapper.collectDeviceData()
              }
              .flatMap {
                passengerApi
                  .updatePreparatoryData(
                    PreparatoryDataRequest(
                      BraintreePreparatoryData(
                        it
                      )
                    ),
                    pm.id,
                    userAccountPersisterHelper.getUserId()
                  )
                  .subscribeOn(Schedulers.io())
              }
              .flatMap {
                bookingInteractor.createBooking(bookingObject)
              }
          } else return@let null
        } ?: bookingInteractor.createBooking(bookingObject)
      }
      ?: Observable.error(RuntimeException("Route properties or bookingObject was null or index was invalid"))
  }

  override fun observeRecentPlaces(): Observable<List<Place>> {
    // Replaces placeList, so later index lookups refer to these places rather than the last
    // autocomplete results.
    return defaultPlacesInteractor.observeDefaultPlaces()
      .subscribeOn(Schedulers.io())
      .doAfterNext {
        placeList = it
        placeListSubject.onNext(placeList)
      }
  }

  /**
   * origin may be null, and the mapper receives that null as is.
   */
  override fun <V> getOrigin(mapper: BasePlaceMapper<V>): V =
    mapper.mapDataModelToViewModel(origin)

  override fun <V> getDestination(mapper: BasePlaceMapper<V>): V =
    mapper.mapDataModelToViewModel(destination)

  override fun selectReverseGeocodedPlace() {
    // reverseGeoCodedPlace is lateinit; calling this before reverseGeocode found a place or
    // swapPlaces ran throws UninitializedPropertyAccessException.
    setSelectedPlace(reverseGeoCodedPlace)
  }

  override fun resetSearch() {
    // Restores the saved options, or an empty list when none are saved. Origin changes only when
    // the default place is the current location; destination is left as it was.
    setOptions(backendConfigurationInteractor.getSavedOptionNames() ?: emptyList())
    val defaultPlace = defaultPlacesInteractor.getCurrentLocation()
    if (defaultPlace.type == PlaceType.CURRENT_LOCATION) {
      origin = defaultPlace
      originSetAsCurrentLocationSubject.onNext(defaultPlace)
    }
  }

  override fun hasOrigin(): Boolean {
    return origin != null
  }

  override fun hasDestination(): Boolean {
    // True only when both ends are set.
    return hasOrigin() && destination != null
  }

  override fun swapPlaces() {
    // Does not exchange origin and destination. It makes the current location the selectable place
    // that selectReverseGeocodedPlace will use.
    reverseGeoCodedPlace = defaultPlacesInteractor.getCurrentLocation()
    reverseGeoCodedPlaceSubject.onNext(reverseGeoCodedPlace)
  }

  override fun renewAutocompleteSession() {
    // A fresh random UUID starts a new autocomplete session for searchPlaces and
    // observePlaceDetails.
    autocompleteSessionToken = UUID.randomUUID().toString()
  }

  override fun reverseGeocode(lat: Double, lng: Double): Observable<ReverseGeoCodeResponse> {
    // A response without places leaves the last geocoded place as it is.
    return connectApi
      .getReverseGeocode(lat, lng)
      .subscribeOn(Schedulers.io())
      .doAfterNext { reverseGeoCode ->
        reverseGeoCode.places.firstOrNull()?.let {
          reverseGeoCodedPlace = it
          reverseGeoCodedPlaceSubject.onNext(it)
        }
      }
  }

  override fun observePlaceDetails(index: Int): Observable<DetailedSuggestionWrapper> {
    // The index refers to the last placeList. Once the details arrive, setSelectedPlace stores the
    // place as origin or destination.
    return placeList.getOrNull(index)
      ?.let {
        connectApi.getSuggestionDetails(
          it.provider,
          it.id,
          autocompleteSessionToken
        ).subscribeOn(Schedulers.io()).doAfterNext { itemDetails ->
          setSelectedPlace(itemDetails.place)
        }
      } ?: Observable.error(RuntimeException("The index does not exist in the place list"))
  }


  /** * Ticket Picker Phase */

  private var accessibilityOptions: List<String> = emptyList()
  override fun getAccessibilityOptions() = accessibilityOptions
  /**
   * Maps tariff id to seat count; read by searchRoutes, getPassengerCount and resolveTariffs.
   */
  private var selectedTickets: HashMap<String, Int> = hashMapOf()

  fun getSelectedTickets() = selectedTickets

  override fun setSeatCounts(selectedTickets: HashMap<String, Int>) {
    // Keeps the caller's map by reference, so later changes on either side, including the default
    // ticket added by searchRoutes, are shared.
    this.selectedTickets = selectedTickets
  }

  override fun cancelRequests() {
    // Resets search state. The persisted primary tariff and transport mode survive. clear()
    // empties the map in place, so a map handed in through setSeatCounts is emptied too.
    setOptions(backendConfigurationInteractor.getSavedOptionNames() ?: emptyList())
    origin = null
    destination = null
    placeList = emptyList()
    routesList = emptyList()

    getSelectedTickets().clear()
  }

  /***  ROUTE PICKING PHASE ***/

  fun getPrimaryTariffId(): String? {
    // Null when nothing is stored, and after setPrimaryTariffId(null).
    return persister.get(Keys.SELECTED_PRIMARY_TARIFF_ID, String::class.java)
  }

  override fun setPrimaryTariffId(id: String?) {
    // A non-null id is saved; null removes the key.
    id?.let {
      persister.save(
        Keys.SELECTED_PRIMARY_TARIFF_ID,
        it
      )
    } ?: persister.remove(Keys.SELECTED_PRIMARY_TARIFF_ID)
  }

  /***  GENERAL ***/

  private lateinit var autocompleteSessionToken: String
  private var origin: DetailedSuggestion? = null
  private var destination: DetailedSuggestion? = null
  private lateinit var reverseGeoCodedPlace: DetailedSuggestion
  /**
   * ORIGIN until setSelectionType is called, so the first picked place becomes the origin.
   */
  private var selectionType = PlaceSelectionType.ORIGIN

  init {
    // Runs after the property initializers above it, so the session token exists before any search
    // can read it.
    renewAutocompleteSession()
  }


  /**
   * These key strings are what the persister stores under, so the saved values are shared with
   * anything else reading the same keys.
   */
  object Keys {
    const val SELECTED_PRIMARY_TARIFF_ID = "selected_primary_tariff_id"
    const val TRANSPORT_MODE = "selected_mode"
  }

  override fun setSelectionType(selectionType: PlaceSelectionType) {
    this.selectionType = selectionType
  }

  fun getSelectionType() = selectionType
}
