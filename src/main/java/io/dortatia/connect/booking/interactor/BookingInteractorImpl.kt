/*
 * Tracks a passenger's upcoming rides and current booking, keeping that state in ObjectPersister
 * and publishing it through Rx subjects. The main path runs from fetchQuariRixFromApi into
 * saveQuariRix, which persists the list, emits the visible rides, prunes dismissed ids and
 * reconciles tariff tickets. It then follows the selected ride, or handleQuariRix when there is
 * none, into requestBookingWithId or fetchBookingRequest. An open booking gets a websocket and a
 * polling interval, a reserved one is polled until it is no longer reserved, and a bare request is
 * re-fetched at its processing time. Most methods read state back from the persister, so writes
 * must come before the reads that depend on them. Each long-running stream has its own Disposable
 * field that is disposed before it is reassigned, and checkError tears everything down on network
 * errors and refetches once connectivity returns.
 */
package io.dortatia.connect.booking.interactor

import app.core.common.analytics.AnalyticsSender
import app.core.common.booking.BookingIntervalWrapper
import app.core.common.booking.updates.BookingUpdater
import app.errors.mapper.isNetworkError
import app.network.NetworkConnectivityObserver
import app.passenger.api.PassengerRepository
import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.BookedRide.BookingRequestWrapper
import io.dortatia.connect.data.ride.BookedRide.BookingWrapper
import io.dortatia.connect.data.ride.BookedRide.FinishedRide
import io.dortatia.connect.data.ride.Booking
import io.dortatia.connect.data.ride.BookingDestinationsUpdate
import io.dortatia.connect.data.ride.BookingRequest
import io.dortatia.connect.data.ride.BookingSegmentsUpdate
import io.dortatia.connect.data.ride.BookingStatusUpdate
import io.dortatia.connect.data.ride.BookingUpdateError
import io.dortatia.connect.data.ride.Destination
import io.dortatia.connect.data.ride.DropoffTaskETAUpdate
import io.dortatia.connect.data.ride.DropoffTaskStatusUpdate
import io.dortatia.connect.data.ride.PickupTaskETAUpdate
import io.dortatia.connect.data.ride.PickupTaskStatusUpdate
import io.dortatia.connect.data.ride.VehicleLocation
import io.dortatia.connect.data.ride.VehicleLocationUpdate
import io.dortatia.connect.data.ride.getDropoffStop
import io.dortatia.connect.data.ride.getPickupStop
import io.dortatia.connect.data.ride.isOpen
import io.dortatia.connect.data.ride.isReserved
import io.dortatia.connect.data.ride.quariRix.UpcomingRide
import io.dortatia.connect.data.ride.quariRix.UpcomingRideWrapper
import io.dortatia.connect.data.ride.quariRix.QuariRixWrapper
import io.dortatia.connect.data.ride.quariRix.isDismissible
import io.dortatia.connect.data.routes.BookingObject
import io.dortatia.connect.data.routes.Segment
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.data.routes.getFirstTariffTicket
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.persistence.ObjectPersister
import io.dortatia.connect.utils.time.Clock
import io.reactivex.Observable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.math.pow

/**
 * One instance holds the in-memory state (cached ETAs, ad-hoc flag, disposables) that every caller
 * shares.
 */
@Singleton
class BookingInteractorImpl @Inject constructor(
  private val passengerApi: PassengerRepository,
  private val bookingUpdater: BookingUpdater,
  private val bookingIntervalObservableWrapper: BookingIntervalWrapper,
  private val networkConnectivityWrapper: NetworkConnectivityObserver,
  private val persister: ObjectPersister,
  private val clock: Clock,
  private val analyticsSender: AnalyticsSender
) : BookingInteractor {

  /**
   * Holds the dismissal-filtered list, since every emission except the empty resets comes from
   * getVisibleQuariRix; as a BehaviorSubject it replays the latest list to new subscribers.
   */
  private val quariRixSubject = BehaviorSubject.create<List<UpcomingRideWrapper>>()
  /**
   * Remembers the latest booking or request for late subscribers; FinishedRide acts as a marker
   * that getBookedRideUpdates drops, so after a finish, new subscribers see nothing until the next
   * ride is emitted.
   */
  private val bookedRideSubject = BehaviorSubject.create<BookedRide>()
  /**
   * Errors reach only current subscribers and are not replayed.
   */
  private val bookingErrorSubject = PublishSubject.create<Throwable>()
  /**
   * The subjects from here to the update-error subject are fed by websocket events; the pickup
   * status and both ETAs are also cached in fields below so they can be read later and re-emitted
   * by the polling interval.
   */
  private val vehicleLocationUpdateSubject = PublishSubject.create<VehicleLocation>()
  private val bookingStatusUpdateSubject = PublishSubject.create<String>()
  private val pickupTaskStatusUpdateSubject = PublishSubject.create<String>()
  private val pickupTaskETAUpdateSubject = PublishSubject.create<Date>()
  private val dropoffTaskStatusUpdateSubject = PublishSubject.create<String>()
  private val dropoffTaskETAUpdateSubject = PublishSubject.create<Date>()
  private val bookingDestinationsUpdateSubject = PublishSubject.create<List<Destination>>()
  private val bookingSegmentsUpdateSubject = PublishSubject.create<List<Segment>>()
  private val bookingUpdateErrorSubject = PublishSubject.create<ErrorDataModel>()
  /**
   * Emits a ticket when its request turns into a confirmed ride or an open booking.
   */
  private val confirmedTariffTicketsSubject = PublishSubject.create<Tariff.TariffTicket>()

  /**
   * All disposables start out disposed, so the first dispose() before each reassignment is a
   * no-op.
   */
  private var quariRixDisposable = Disposables.disposed()
  private var bookingRequestDisposable = Disposables.disposed()
  private var timerDisposable = Disposables.disposed()
  private var bookingDisposable = Disposables.disposed()
  private var websocketDisposable = Disposables.disposed()
  private var bookingIntervalDisposable = Disposables.disposed()
  private var networkDisposable = Disposables.disposed()
  /**
   * Set by fetchBookingRequest from the gap between the request's creation and processing times.
   */
  private var isAdHocRide = false
  /**
   * Filled from the booking's stops and from websocket ETA events; null until then or after
   * clear().
   */
  private var pickupETA: Date? = null
  private var dropoffETA: Date? = null
  private var pickupTaskStatus: String? = null

  override fun isAdHocRide() = isAdHocRide

  /**
   * The position indexes the visible (dismissal-filtered) list, and a bad index is reported
   * through checkError instead of throwing.
   */
  override fun selectUpcomingRide(position: Int) {
    val selectedUpcomingRide = getVisibleQuariRix().getOrNull(position)?.upcomingRide
    if (selectedUpcomingRide == null) {
      checkError(RuntimeException("The selected upcoming ride position is not a valid index"))
    } else {
      // Removing the old wrappers first keeps getCurrentBookedRide and connectBookingWebSocket
      // from picking up the previous ride's persisted state.
      clearCurrentBookings()
      persister.saveObject(SELECTED_UPCOMING_RIDE_KEY, selectedUpcomingRide)
      requestBookingForRide(selectedUpcomingRide)
    }
  }

  override fun resetQuariRix() {
    quariRixSubject.onNext(emptyList())
  }

  /**
   * Tears down every subscription but keeps the persisted booking and selection, so the refetch
   * can resume the same ride.
   */
  override fun restartQuariRix() {
    disconnectBooking()
    fetchQuariRixFromApi()
  }

  override fun reloadBookingState() {
    // Unlike restartQuariRix, this also deletes the persisted booking, request and selection
    // before refetching.
    clearBookingState()
    fetchQuariRixFromApi()
  }

  /**
   * Fetches and persists the upcoming rides, selects the ride with this booking id if one is
   * listed, then fetches the booking and persists and emits it; unlike requestBookingWithId, this
   * starts no websocket or polling. When no ride matches, the earlier selection and request
   * wrapper are kept.
   */
  override fun getBookedRide(bookingId: String): Observable<BookedRide> =
    passengerApi.getQuariRix().subscribeOn(Schedulers.io())
      .doOnNext { quariRixWrapper ->
        saveQuariRix(quariRixWrapper)
        findUpcomingRideByBookingId(quariRixWrapper.quariRix, bookingId)
          ?.let {
            clearCurrentBookings()
            persister.saveObject(SELECTED_UPCOMING_RIDE_KEY, it)
          }
      }.flatMap { passengerApi.getBooking(bookingId) }
      .doOnNext { wrapper -> handleBookingWrapper(wrapper) }
      .map { bookingWrapper -> bookingWrapper as BookedRide }

  /**
   * Because the subject is a BehaviorSubject, this replaces the remembered ride so stale rides are
   * not replayed.
   */
  override fun markRideFinished() {
    bookedRideSubject.onNext(FinishedRide)
  }

  /**
   * A booking id is preferred; the request id is used only when no booking id resolves. With
   * neither, the error is reported and an empty observable is returned, which completes without
   * emitting.
   */
  override fun cancelCurrentBooking(): Observable<Unit> {
    val cancellation = getCurrentBookingId()
      ?.let { cancelBooking(it) }
      ?: getCurrentBookingRequestId()
        ?.let { cancelBookingRequest(it) }
    return cancellation
      ?: run {
        checkError(RuntimeException("The currentBookingId and currentBookingRequestId shouldn't be null at this point."))
        Observable.empty()
      }
  }

  /**
   * Like selectUpcomingRide, the position refers to the visible list; a ride with a booking is
   * cancelled as a booking, otherwise as a request.
   */
  override fun cancelUpcomingRide(position: Int): Observable<Unit> {
    val upcomingRide = getVisibleQuariRix().getOrNull(position)?.upcomingRide
    if (upcomingRide != null) {
      return upcomingRide.bookingId
        ?.let { cancelBooking(it) }
        ?: cancelBookingRequest(upcomingRide.bookingRequestId)
    }
    checkError(RuntimeException("The upcoming ride position is not a valid index."))
    return Observable.empty()
  }

  /**
   * Invalid positions and non-dismissible rides are ignored silently, without reporting an error.
   */
  override fun dismissUpcomingRide(position: Int) {
    val rideToDismiss = getVisibleQuariRix().getOrNull(position)?.upcomingRide ?: return
    if (!rideToDismiss.isDismissible()) return

    val dismissedRidesIds = getDismissedUpcomingRideIds().toMutableList().apply {
      // The dismissal is stored by booking request id, which is also the key
      // getVisibleQuariRix filters on.
      this += rideToDismiss.bookingRequestId
    }
    persister.saveObject(DISMISSED_UPCOMING_RIDES_IDS_KEY, dismissedRidesIds)

    // Reading back after the save makes the emitted list already exclude the ride just dismissed.
    quariRixSubject.onNext(getVisibleQuariRix())
    if (rideToDismiss.status == "rejected") {
      analyticsSender.sendUpcomingRideRejected()
    } else {
      analyticsSender.sendUpcomingRideDismissed()
    }
  }

  /**
   * Unlike resetQuariRix, this also deletes the persisted list, so getVisibleQuariRix stays empty
   * until the next fetch.
   */
  override fun clearQuariRixWrapper() {
    quariRixSubject.onNext(emptyList())
    persister.delete(UPCOMING_RIDES_WRAPPER_KEY)
  }

  override fun getQuariRixUpdates(): Observable<List<UpcomingRideWrapper>> =
    quariRixSubject.hide()

  /**
   * Only rides that have not been dismissed are checked.
   */
  override fun hasNonDismissibleRide() = getVisibleQuariRix().any { it.upcomingRide.isDismissible().not() }

  override fun findFirstNonDismissibleRide(): UpcomingRide? {
    return getVisibleQuariRix()
      .find { it.upcomingRide.isDismissible().not() }?.upcomingRide
  }

  override fun getConfirmedTariffTickets(): Observable<Tariff.TariffTicket> =
    confirmedTariffTicketsSubject.hide()

  /**
   * FinishedRide markers are dropped here, so subscribers see only real bookings and requests.
   */
  override fun getBookedRideUpdates(): Observable<BookedRide> = bookedRideSubject
    .filter { bookedRide -> bookedRide !is FinishedRide }

  /**
   * A persisted booking wrapper wins over a request wrapper when both are stored.
   */
  override fun getCurrentBookedRide(): BookedRide? =
    getCurrentBookingWrapper() ?: getCurrentBookingRequestWrapper()

  override fun getVehicleLocationUpdates(): Observable<VehicleLocation> =
    vehicleLocationUpdateSubject.hide()

  override fun getBookingErrors(): Observable<Throwable> = bookingErrorSubject.hide()

  /**
   * These getters return the cached values from the fields, not values read from the persister.
   */
  override fun getPickupTaskStatus(): String? {
    return pickupTaskStatus
  }

  override fun getPickupETA(): Date? {
    return pickupETA
  }

  override fun getDropoffETA(): Date? {
    return dropoffETA
  }

  // Reloads the upcoming rides while tariff tickets are still waiting for their rides.
  override fun checkPendingTariffTickets() {
    if (getTariffTickets().isNotEmpty()) {
      restartQuariRix()
    }
  }

  override fun getPickupETAUpdates(): Observable<Date> = pickupTaskETAUpdateSubject.hide()

  override fun getBookingStatusUpdates(): Observable<String> = bookingStatusUpdateSubject.hide()

  override fun getPickupTaskStatusUpdates(): Observable<String> = pickupTaskStatusUpdateSubject.hide()

  override fun getDropoffTaskETAUpdates(): Observable<Date> = dropoffTaskETAUpdateSubject.hide()

  override fun getBookingDestinationsUpdates(): Observable<List<Destination>> =
    bookingDestinationsUpdateSubject.hide()

  override fun getBookingSegmentsUpdates(): Observable<List<Segment>> =
    bookingSegmentsUpdateSubject.hide()

  override fun getBookingUpdateErrors(): Observable<ErrorDataModel> = bookingUpdateErrorSubject.hide()

  /**
   * On success, records analytics, stores the request's tariff ticket, makes the new request the
   * current ride and emits it, then refetches upcoming rides and selects the one matching the
   * current request id. The result carries one Unit for each upcoming-ride emission.
   */
  override fun createBooking(bookingObject: BookingObject): Observable<Unit> =
    passengerApi.createBooking(bookingObject)
      .subscribeOn(Schedulers.io())
      .doOnNext { bookingRequestWrapper ->
        analyticsSender.sendBookingEventSuccessful(bookingRequestWrapper.bookingRequest.passengerCount)
        saveTariffTicketForRequest(bookingRequestWrapper.bookingRequest)
        // Dropping the booking wrapper lets getCurrentBookedRide fall through to the new request.
        persister.delete(CURRENT_BOOKING_WRAPPER_KEY)
        persister.saveObject(CURRENT_BOOKING_REQUEST_WRAPPER_KEY, bookingRequestWrapper)
        bookedRideSubject.onNext(bookingRequestWrapper)
      }
      .flatMapWithQuariRix()
      .doOnNext {
        findUpcomingRideByBookingRequestId(
          it.quariRix,
          getCurrentBookingRequestId()
        )
          ?.let { persister.saveObject(SELECTED_UPCOMING_RIDE_KEY, it) }
      }.map { /* NO-OP */ }

  /**
   * Only the first ticket of the request's tariffs is kept, keyed by request id; with no tariffs
   * or ticket nothing is written.
   */
  private fun saveTariffTicketForRequest(bookingRequest: BookingRequest) {
    bookingRequest.tariffs?.getFirstTariffTicket()?.also {
      val updatedTickets = getTariffTickets().plus(bookingRequest.id to it)
      persister.saveObject(TARIFF_TICKETS_KEY, updatedTickets)
    }
  }

  /**
   * Reads the booking from the persister, so handleBookingWrapper must have saved it first.
   * Without a persisted booking or events URL nothing changes, including any connection already
   * running.
   */
  private fun connectBookingWebSocket() {
    getCurrentBookingWrapper()?.booking?.let { booking ->
      booking.websocketsEventsUrl?.let { bookingWebsocketsEventUrl ->
        websocketDisposable.dispose()
        // Update-error events go to their own subject, and only a failure of the stream itself
        // goes to checkError; dropoff status is forwarded but not cached.
        websocketDisposable = bookingUpdater.connectToWebSocket(bookingWebsocketsEventUrl)
          .subscribeOn(Schedulers.io())
          .subscribe(
            { event ->
              when (event) {
                is VehicleLocationUpdate -> vehicleLocationUpdateSubject.onNext(event.data)
                is BookingStatusUpdate -> bookingStatusUpdateSubject.onNext(event.data)
                is PickupTaskStatusUpdate -> {
                  // Caching before emitting lets a subscriber that calls getPickupTaskStatus
                  // during onNext see the new value.
                  setPickupTaskStatus(event.data)
                  pickupTaskStatusUpdateSubject.onNext(
                    event.data
                  )
                }
                is PickupTaskETAUpdate -> {
                  setPickupETA(event.data)
                  pickupTaskETAUpdateSubject.onNext(event.data)
                }
                is DropoffTaskStatusUpdate -> dropoffTaskStatusUpdateSubject.onNext(event.data)
                is DropoffTaskETAUpdate -> {
                  setDropoffETA(event.data)
                  dropoffTaskETAUpdateSubject.onNext(event.data)
                }
                is BookingDestinationsUpdate -> bookingDestinationsUpdateSubject.onNext(event.data)
                is BookingSegmentsUpdate -> bookingSegmentsUpdateSubject.onNext(event.data)
                is BookingUpdateError -> bookingUpdateErrorSubject.onNext(event.error)
              }
            },
            { checkError(it) })
      }
    }
  }

  /**
   * If a ticket is stored for the booking's request id, it is emitted as confirmed and removed;
   * otherwise nothing happens.
   */
  private fun removeTariffTicketForBooking(booking: Booking) {
    booking.bookingRequest?.id?.also { requestId ->
      getTariffTickets().get(requestId)?.also {
        confirmedTariffTicketsSubject.onNext(it)
        // The map is read again from the persister rather than reused from the lookup above.
        val updatedTickets = getTariffTickets().minus(requestId)
        persister.saveObject(TARIFF_TICKETS_KEY, updatedTickets)
      }
    }
  }

  /**
   * With no stored tickets this skips both passes and writes nothing.
   */
  private fun updateTariffTicketsForRides(quariRix: List<UpcomingRide>) {
    getTariffTickets()
      .takeIf { it.isNotEmpty() }
      ?.also {
        updateConfirmedRideTickets(quariRix)
        removeRequestedTariffTickets(quariRix)
      }
  }

  /**
   * Only the first matching ticket in the map's iteration order is emitted. Example: tickets for
   * A, B and C with rides A confirmed and B requested emit A's ticket, after which
   * removeRequestedTariffTickets leaves only B stored.
   */
  private fun updateConfirmedRideTickets(quariRix: List<UpcomingRide>) {
    val confirmedRidesRequestIds = quariRix
      .filter { ride ->
        ride.status == "confirmed"
      }
      .map { it.bookingRequestId }

    val confirmedRidesTariffTickets = getTariffTickets()
      .filter { (bookingRequestId, _) ->
        confirmedRidesRequestIds.contains(bookingRequestId)
      }

    confirmedRidesTariffTickets.values.firstOrNull()
      ?.also { confirmedTariffTicketsSubject.onNext(it) }
  }

  private fun getTariffTickets(): Map<String, Tariff.TariffTicket> =
    persister.getMap(TARIFF_TICKETS_KEY, Tariff.TariffTicket::class.java) ?: emptyMap()

  /**
   * Keeps only tickets whose ride is still "requested"; tickets for confirmed, other-status or
   * unlisted rides are dropped from storage.
   */
  private fun removeRequestedTariffTickets(quariRix: List<UpcomingRide>) {
    val requestedRidesRequestIds = quariRix
      .filter { ride ->
        ride.status == "requested"
      }
      .map { it.bookingRequestId }

    val requestedRidesTariffTickets = getTariffTickets()
      .filter { (bookingRequestId, _) ->
        requestedRidesRequestIds.contains(bookingRequestId)
      }

    persister.saveObject(TARIFF_TICKETS_KEY, requestedRidesTariffTickets)
  }

  /**
   * These setters only update the in-memory cache and emit nothing.
   */
  fun setPickupETA(estimatedTime: Date?) {
    this.pickupETA = estimatedTime
  }

  fun setDropoffETA(estimatedTime: Date?) {
    this.dropoffETA = estimatedTime
  }

  fun setPickupTaskStatus(status: String?) {
    this.pickupTaskStatus = status
  }

  /**
   * Each upstream item is replaced by a fresh fetch of upcoming rides, which is persisted and
   * emitted; the upstream value itself is discarded.
   */
  private fun <T> Observable<T>.flatMapWithQuariRix(): Observable<QuariRixWrapper> =
    flatMap { passengerApi.getQuariRix() }.doOnNext {
      saveQuariRix(it)
    }

  private fun saveQuariRix(quariRixWrapper: QuariRixWrapper) {
    // The wrapper must be persisted before emitting, because getVisibleQuariRix reads it back
    // from the persister.
    persister.saveObject(
      UPCOMING_RIDES_WRAPPER_KEY,
      quariRixWrapper
    )
    quariRixSubject.onNext(
      getVisibleQuariRix()
    )
    // Pruning and ticket reconciliation use the full list, not the dismissal-filtered one.
    val quariRix = quariRixWrapper.quariRix.map { wrapper -> wrapper.upcomingRide }
    saveDismissedRideIds(quariRix)
    updateTariffTicketsForRides(quariRix)
  }

  /**
   * After a successful cancel, refetches rides, drops the current wrappers and emits FinishedRide;
   * the selection is not cleared here. Errors are reported and still reach the subscriber.
   */
  private fun <T> Observable<T>.handleCancellationResult(): Observable<Unit> =
    flatMapWithQuariRix().doOnNext {
      clearCurrentBookings()
      markRideFinished()
    }.doOnError { error -> checkError(error) }
      .map { }

  /**
   * The selected ride is left in place, so getCurrentBookingId and getCurrentBookingRequestId can
   * still resolve from it.
   */
  private fun clearCurrentBookings() {
    persister.delete(CURRENT_BOOKING_REQUEST_WRAPPER_KEY)
    persister.delete(CURRENT_BOOKING_WRAPPER_KEY)
  }

  private fun cancelBooking(bookingId: String): Observable<Unit> =
    passengerApi.cancelRide(bookingId)
      .subscribeOn(Schedulers.io())
      .doOnNext { analyticsSender.sendBookingCancelledByUser() }
      .handleCancellationResult()

  private fun cancelBookingRequest(bookingRequestId: String): Observable<Unit> =
    passengerApi.cancelBookingRequest(bookingRequestId)
      .subscribeOn(Schedulers.io())
      .doOnNext { analyticsSender.sendBookingRequestCancelled() }
      .handleCancellationResult()

  /**
   * Each tick re-emits whichever cached ETAs are non-null, so ETA subscribers get updates even
   * without websocket events.
   */
  private fun startPollingInterval() {
    bookingIntervalDisposable.dispose()
    bookingIntervalDisposable = bookingIntervalObservableWrapper.bookingIntervalObservable()
      .subscribeOn(Schedulers.io())
      .subscribe {
        getPickupETA()?.let { pickupTaskETAUpdateSubject.onNext(it) }
        getDropoffETA()?.let { dropoffTaskETAUpdateSubject.onNext(it) }
      }
  }

  // Retries with delays of 2^n seconds and gives up after the tenth attempt.
  private fun <T> Observable<T>.retryWithExponentialBackoff(): Observable<T> =
    retryWhen { observable ->
      observable.zipWith(Observable.range(1, 10)) { _, repetition -> repetition }
        .flatMap {
          // Failures 1 to 9 wait 2, 4, …, 512 seconds (1022 s in all) before resubscribing, and
          // the tenth failure ends the stream with MaxRetriesReachedException.
          if (it == 10) Observable.error<Long>(MaxRetriesReachedException())
          else Observable.timer(2.0.pow(it).toLong(), TimeUnit.SECONDS)
        }
    }

  private fun observeBookingUntilNotReserved(bookingId: String) {
    // This replaces whatever subscription is in bookingDisposable, including the one
    // requestBookingWithId stored there when it calls this from its own onNext.
    bookingDisposable.dispose()
    // retryWhen resubscribes when getBooking fails, and repeatWhen fetches again on each booking
    // interval tick until the booking is no longer reserved. takeLast(1) passes on only the last
    // booking that arrived before completion, and handleOpenBooking is then called for it whatever
    // its state.
    bookingDisposable = passengerApi.getBooking(bookingId)
      .take(1)
      .retryWithExponentialBackoff()
      .repeatWhen { completions ->
        completions.flatMap { bookingIntervalObservableWrapper.bookingIntervalObservable().take(1) }
      }
      .takeUntil { !it.booking.isReserved() }
      .takeLast(1)
      .subscribeOn(Schedulers.io())
      .subscribe(
        { wrapper ->
          handleBookingWrapper(wrapper)
          handleOpenBooking(wrapper.booking)
        },
        { error -> checkError(error) })
  }

  /**
   * Confirms the tariff ticket, then opens the websocket (which reads the booking persisted just
   * before), then starts ETA polling.
   */
  private fun handleOpenBooking(booking: Booking) {
    removeTariffTicketForBooking(booking)
    connectBookingWebSocket()
    startPollingInterval()
  }

  /**
   * A missing pickup or dropoff stop sets the matching cached values to null, clearing the old
   * ones; the wrapper is persisted before it is emitted.
   */
  private fun handleBookingWrapper(bookingWrapper: BookingWrapper) {
    val foundPickupStop = bookingWrapper.getPickupStop()
    setPickupTaskStatus(foundPickupStop?.task?.status)
    setPickupETA(foundPickupStop?.estimatedTime)
    setDropoffETA(bookingWrapper.getDropoffStop()?.estimatedTime)
    persister.saveObject(CURRENT_BOOKING_WRAPPER_KEY, bookingWrapper)
    bookedRideSubject.onNext(bookingWrapper)
  }

  /**
   * A persisted selection takes precedence; handleQuariRix picks a ride only when nothing is
   * selected.
   */
  private fun fetchQuariRixFromApi() {
    quariRixDisposable.dispose()
    quariRixDisposable = passengerApi.getQuariRix()
      .subscribeOn(Schedulers.io())
      .subscribe(
        { wrapper ->
          saveQuariRix(wrapper)
          getSelectedUpcomingRide()?.let {
            handleSelectedUpcomingRide(it)
          } ?: handleQuariRix()
        },
        { error -> checkError(error) })
  }

  /**
   * Prefers the fresh copy from the visible list, which may now carry a booking id, and
   * re-persists it; if the ride is gone or dismissed, the stored copy is used.
   */
  private fun handleSelectedUpcomingRide(selectedRide: UpcomingRide) {
    findUpcomingRideByBookingRequestId(
      getVisibleQuariRix(),
      selectedRide.bookingRequestId
    )
      ?.apply {
        persister.saveObject(SELECTED_UPCOMING_RIDE_KEY, this)
        requestBookingForRide(this)
      }
      ?: requestBookingForRide(selectedRide)
  }

  /**
   * The booking id decides the path; only rides without one fall back to fetching the booking
   * request.
   */
  private fun requestBookingForRide(upcomingRide: UpcomingRide) {
    upcomingRide.bookingId
      ?.let { requestBookingWithId(it) }
      ?: fetchBookingRequest(upcomingRide.bookingRequestId)
  }

  /**
   * With no non-dismissible ride, falls back to the persisted booking. Otherwise a persisted
   * booking that is still listed wins, then a persisted request, then the first non-dismissible
   * ride: with visible rides R1 (non-dismissible, b1) and R2 (b2) and a persisted b2, b2 is
   * resumed.
   */
  private fun handleQuariRix() {
    val upcomingRide = findFirstNonDismissibleRide()
    if (upcomingRide == null) {
      restoreCurrentBooking()
    } else {
      getCurrentBookingId()?.also { currentBookingId ->
        if (getVisibleQuariRix().any {
            it.upcomingRide.bookingId == currentBookingId
          }) {
          requestBookingWithId(currentBookingId)
          return@handleQuariRix
        }
      }
      getCurrentBookingRequestId()?.also { currentBookingRequestIdId ->
        if (getVisibleQuariRix().any {
            it.upcomingRide.bookingRequestId == currentBookingRequestIdId
          }) {
          fetchBookingRequest(currentBookingRequestIdId)
          return@handleQuariRix
        }
      }

      requestBookingForRide(upcomingRide)
    }
  }

  /**
   * Persists and emits the request, sets the ad-hoc flag, then fetches the booking if one is
   * already assigned or waits for processing otherwise.
   */
  private fun fetchBookingRequest(bookingRequestId: String) {
    bookingRequestDisposable.dispose()
    bookingRequestDisposable = passengerApi.getBookingRequest(bookingRequestId)
      .subscribeOn(Schedulers.io())
      .subscribe(
        { bookingRequestWrapper ->
          persister.saveObject(
            CURRENT_BOOKING_REQUEST_WRAPPER_KEY,
            bookingRequestWrapper
          )
          bookedRideSubject.onNext(bookingRequestWrapper)
          val timeBetweenCreationAndProcessing = DateTimeUtils.secondsBetween(
            bookingRequestWrapper.bookingRequest.createdAt.time,
            bookingRequestWrapper.bookingRequest.processingTime.time
          )
          // A secondsBetween result of 25 marks the ride ad hoc, and 45 does not.
          setAdHocRide(timeBetweenCreationAndProcessing <= 30)
          bookingRequestWrapper.bookingRequest.bookingId?.also {
            requestBookingWithId(it)
          } ?: scheduleProcessingBookingRequest()
        },
        { error ->
          checkError(error)
        })
  }

  /**
   * A null id does nothing. An open booking starts live updates, a reserved one is polled, and a
   * booking in any other state is only persisted and emitted.
   */
  private fun requestBookingWithId(bookingId: String?) {
    bookingId?.also {
      bookingDisposable.dispose()
      bookingDisposable = passengerApi.getBooking(it)
        .subscribeOn(Schedulers.io())
        .subscribe(
          { bookingWrapper ->
            val booking = bookingWrapper.booking
            handleBookingWrapper(bookingWrapper)
            when {
              booking.isOpen -> handleOpenBooking(booking)
              booking.isReserved() -> observeBookingUntilNotReserved(it)
            }
          },
          { error ->
            checkError(
              error
            )
          })
    }
  }

  /**
   * The wrappers are read from the persister on every call, so they reflect the latest save.
   */
  private fun getCurrentBookingWrapper(): BookingWrapper? {
    return persister.getObject(CURRENT_BOOKING_WRAPPER_KEY, BookingWrapper::class.java)
  }

  private fun getCurrentBookingRequestWrapper(): BookingRequestWrapper? {
    return persister.getObject(
      CURRENT_BOOKING_REQUEST_WRAPPER_KEY,
      BookingRequestWrapper::class.java
    )
  }

  /**
   * The fallback order is the selected ride's booking id, then the persisted booking, then the
   * booking id inside the persisted request.
   */
  private fun getCurrentBookingId(): String? {
    return getSelectedUpcomingRide()
      ?.bookingId
      ?: getCurrentBookingWrapper()?.booking?.id
      ?: getCurrentBookingRequestWrapper()?.bookingRequest?.bookingId
  }

  /**
   * The persisted booking wrapper is not consulted here.
   */
  private fun getCurrentBookingRequestId(): String? {
    return getSelectedUpcomingRide()?.bookingRequestId
      ?: getCurrentBookingRequestWrapper()?.bookingRequest?.id
  }

  private fun getDismissedUpcomingRideIds() =
    persister.getList(DISMISSED_UPCOMING_RIDES_IDS_KEY, String::class.java) ?: emptyList()

  /**
   * A booking id is tried first and a request id only when none exists; if neither is persisted,
   * all booking state is cleared and FinishedRide is emitted.
   */
  private fun restoreCurrentBooking() {
    var bookingRestored = false
    getCurrentBookingId()?.also {
      bookingRestored = true
      requestBookingWithId(it)
    } ?: getCurrentBookingRequestId()?.also {
      bookingRestored = true
      fetchBookingRequest(it)
    }
    if (bookingRestored.not()) {
      clearBookingState()
    }
  }

  private fun scheduleProcessingBookingRequest() {
    getCurrentBookingRequestWrapper()?.also {
      val processingTime = it.bookingRequest.processingTime.time
      val requestId = it.bookingRequest.id
      // Clamped at zero: a processing time 90 000 ms ahead waits 90 s, and one already past
      // fetches at once.
      val delay = Math.max(0L, (processingTime - clock.currentTimeMillis()))

      timerDisposable.dispose()
      // The timer and both take(1) calls let at most one wrapper through. If its booking id is
      // still null, requestBookingWithId does nothing, and no further check is scheduled here.
      timerDisposable = Observable.timer(delay, TimeUnit.MILLISECONDS)
        .take(1)
        .flatMap {
          // Only the request fetch is retried, and each successful fetch is persisted before
          // takeUntil inspects it.
          passengerApi.getBookingRequest(requestId)
            .subscribeOn(Schedulers.io())
            .take(1)
            .doOnNext { bookingRequestWrapper ->
              persister.saveObject(
                CURRENT_BOOKING_REQUEST_WRAPPER_KEY,
                bookingRequestWrapper
              )
            }
            .retryWithExponentialBackoff()
        }
        .takeUntil { it.bookingRequest.bookingId != null }
        .takeLast(1)
        .subscribeOn(Schedulers.io())
        .subscribe(
          { bookingRequestWrapper ->
            requestBookingWithId(bookingRequestWrapper.bookingRequest.bookingId)
          },
          { error ->
            checkError(error)
          })
    }
  }

  /**
   * Every error is published. Network errors also tear down all streams and wait for connectivity.
   */
  private fun checkError(error: Throwable) {
    bookingErrorSubject.onNext(error)

    if (error.isNetworkError()) {
      subscribeNetworkConnectivity()
    }
  }

  /**
   * disconnectBooking also disposes the previous network subscription. The new one stays active
   * after a refetch, so each later change from offline to online refetches again.
   */
  private fun subscribeNetworkConnectivity() {
    disconnectBooking()
    networkDisposable.dispose()
    networkDisposable = networkConnectivityWrapper.observeConnectivity()
      .distinctUntilChanged()
      .subscribe {
        if (it) {
          fetchQuariRixFromApi()
        }
      }
  }

  /**
   * The persisted list and dismissed ids are read on every call, with the ids re-read for each
   * ride; a missing list yields an empty result.
   */
  private fun getVisibleQuariRix() =
    getQuariRixWrapper()?.quariRix?.filterNot {
      getDismissedUpcomingRideIds().contains(
        it.upcomingRide.bookingRequestId
      )
    } ?: emptyList()

  private fun getQuariRixWrapper(): QuariRixWrapper? =
    persister.getObject(UPCOMING_RIDES_WRAPPER_KEY, QuariRixWrapper::class.java)

  // Keeps only the dismissed ids of rides that are still upcoming.
  private fun saveDismissedRideIds(quariRix: List<UpcomingRide>) {
    val filteredDismissedIds = getDismissedUpcomingRideIds().toMutableList()
    // Example: dismissed [a, b] with listed request ids [b, c] saves [b].
    filteredDismissedIds.removeAll { id ->
      quariRix.none { it.bookingRequestId == id }
    }
    persister.saveObject(DISMISSED_UPCOMING_RIDES_IDS_KEY, filteredDismissedIds)
  }

  private fun findUpcomingRideByBookingId(
    quariRix: List<UpcomingRideWrapper>,
    bookingId: String
  ): UpcomingRide? {
    return quariRix.find { it.upcomingRide.bookingId == bookingId }?.upcomingRide
  }

  private fun findUpcomingRideByBookingRequestId(
    quariRix: List<UpcomingRideWrapper>,
    bookingRequestId: String?
  ): UpcomingRide? {
    return quariRix.find {
      it.upcomingRide.bookingRequestId == bookingRequestId
    }?.upcomingRide
  }

  override fun getSelectedUpcomingRide(): UpcomingRide? =
    persister.getObject(SELECTED_UPCOMING_RIDE_KEY, UpcomingRide::class.java)

  override fun clearSelectedUpcomingRide() {
    persister.delete(SELECTED_UPCOMING_RIDE_KEY)
  }

  /**
   * Deletes the wrappers and selection and emits FinishedRide before stopping all streams; the
   * cached ETAs and status are left for clear() to reset.
   */
  private fun clearBookingState() {
    clearCurrentBookings()
    clearSelectedUpcomingRide()
    markRideFinished()
    disconnectBooking()
  }

  /**
   * The network and upcoming-ride subscriptions are disposed too, so nothing refetches until a
   * caller starts it again.
   */
  override fun disconnectBooking() {
    bookingUpdater.disconnect()
    disposeAllSubscriptions()
  }

  override fun clear() {
    clearBookingState()
    setPickupTaskStatus(null)
    setPickupETA(null)
    setDropoffETA(null)
  }

  /**
   * Clears the upcoming-ride list, dismissals and tariff tickets, but leaves the current booking
   * and selection alone.
   */
  override fun clearCache() {
    clearQuariRixWrapper()
    persister.delete(DISMISSED_UPCOMING_RIDES_IDS_KEY)
    persister.delete(TARIFF_TICKETS_KEY)
  }

  private fun disposeAllSubscriptions() {
    quariRixDisposable.dispose()
    bookingRequestDisposable.dispose()
    timerDisposable.dispose()
    bookingDisposable.dispose()
    websocketDisposable.dispose()
    bookingIntervalDisposable.dispose()
    networkDisposable.dispose()
  }

  fun setAdHocRide(adHocRide: Boolean) {
    this.isAdHocRide = adHocRide
  }

  /**
   * Keys used with ObjectPersister; changing a value means data saved under the old key is no
   * longer read.
   */
  companion object {
    const val UPCOMING_RIDES_WRAPPER_KEY = "quariRixWrapperKey"
    const val SELECTED_UPCOMING_RIDE_KEY = "selectedUpcomingRideKey"
    const val DISMISSED_UPCOMING_RIDES_IDS_KEY = "dismissedQuariRixIdsKey"
    const val CURRENT_BOOKING_WRAPPER_KEY = "currentBookingWrapperKey"
    const val CURRENT_BOOKING_REQUEST_WRAPPER_KEY = "currentBookingRequestWrapperKey"
    const val TARIFF_TICKETS_KEY = "tariffTicketsKey"
  }
}
