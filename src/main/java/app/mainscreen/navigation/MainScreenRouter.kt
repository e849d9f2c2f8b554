/*
 * Declares the single contract through which main screen features switch what is on screen and
 * exchange events, mostly as pairs of a trigger method and an observe method returning an RxJava
 * Observable. BaseMainScreenPresenter is one consumer: its start subscribes to observeState and
 * observeLifecycle, resets its feature whenever the state becomes START, and on DESTROYED calls
 * the view's onDestroy and clears its disposables. Only signatures are declared, so how a trigger
 * reaches observers, and whether a late subscriber sees earlier values, depends on the
 * implementation.
 */
package app.mainscreen.navigation

import android.view.MotionEvent
import io.dortatia.connect.data.Location
import io.dortatia.connect.data.AutomaticSearchData
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import io.dortatia.connect.utils.time.DateTimeInfo
import io.reactivex.Observable
import java.util.Date

/**
 * Shared by the main screen features to switch what is shown and to listen to screen-wide events.
 * One instance serves the whole main screen (provided once by MainScreenComponent).
 */
interface MainScreenRouter {

    /**
     * The state as a plain value, for code that needs it once instead of subscribing to
     * observeState.
     */
    val currentState: MainScreenState
    // -1 while no results page has been selected
    var currentResultsPage: Int
    var comparisonBarHeight: Int
    /**
     * A single writable slot holding one callback, so assigning a new listener replaces the
     * previous one instead of adding a second.
     */
    var comparisonBarHeightListener: (Int) -> Unit
    val peekHeight: Int

    // Lifecycle and screen state
    fun observeLifecycle(): Observable<MainScreenLifecycleState>
    /**
     * BaseMainScreenPresenter reacts only to DESTROYED, read through observeLifecycle; the other
     * three values pass its filter unused.
     */
    fun setLifecycleState(mainScreenLifecycle: MainScreenLifecycleState)
    /**
     * BaseMainScreenPresenter filters this stream for START and calls resetToInitialState on each
     * such emission, so every return to the start state resets each presenter that has called
     * start.
     */
    fun observeState(): Observable<MainScreenState>
    fun isOnStartScreen(): Boolean
    /**
     * fromMenuButton is false when callers leave it out (the back key).
     */
    fun notifyBackActionPerformed(fromMenuButton: Boolean = false)
    fun closeApp()
    fun requestInAppReview()
    fun goBack()

    // Side menu
    fun onSideMenuOpened()
    fun onSideMenuClosed()
    fun showStartFromSideMenu()
    fun onQuariRixClicked()
    fun showQuariRix()

    // Planner and autocomplete
    fun onPlannerFieldClicked()
    fun observePlannerFieldClick(): Observable<Unit>
    fun observePlannerCanceledEditing(): Observable<Unit>
    fun onAutocompleteArrowClicked(textToDisplay: String)
    fun observeAutocompleteArrowClick(): Observable<String>
    fun notifyPlannerReadyToSearch()
    fun observePlannerReadyToSearch(): Observable<Unit>

    // Map and reverse geocoding
    fun resetMapState()
    fun onUserStartedMovingMap()
    fun observeUserStartedMovingMap(): Observable<Unit>
    fun notifyReverseGeoCodingStarted()
    fun observeReverseGeoCodingStarted(): Observable<Unit>
    fun notifyReverseGeoCodingFinished()
    fun observeReverseGeoCodingFinished(): Observable<Unit>
    fun onReverseGeoCodePlaceChanged(addressText: String)
    fun observeAddress(): Observable<String>
    fun onMapTouch(event: MotionEvent)
    fun observerOnMapTouch(): Observable<MotionEvent>
    fun setSearchLoading(isActive: Boolean)

    // Results
    fun showResults()
    fun onRouteResultsChanged()
    fun observeRouteResultsChanged(): Observable<Unit>
    fun onResultsPageChanged(page: Int)
    fun observeResultsPageChanged(): Observable<Int>
    fun onRouteDetailsScrolled(offset: Int)
    fun observeRouteDetailsScroll(): Observable<Int>
    fun setResultsSheetVisible(isVisible: Boolean)
    fun observeSearchClicks(): Observable<Unit>
    fun onAdjustSearchClicked()
    fun observeAdjustSearchClick(): Observable<Unit>
    fun startAutomaticSearch(at: Date, by: DateTimeInfo, from: Location, to: Location, tariffs: List<Tariff>)
    fun observeAutomaticSearch(): Observable<AutomaticSearchData>
    fun requestPaymentAction()
    fun observerPaymentActionRequest(): Observable<Unit>

    // Mode comparison
    fun selectTransportMode(transportMode: TransportMode)
    fun observeTransportMode(): Observable<TransportMode>
    fun setTransportMode(transportMode: TransportMode)
    fun observeSelectedMode(): Observable<TransportMode>

    // Tickets, options, time picker, terms
    fun onTicketButtonClicked()
    fun observeTicketButtonClick(): Observable<Unit>
    fun onSaveTicketsClicked()
    fun observeSaveTicketsClick(): Observable<Unit>
    fun showOptions()
    fun onSaveOptionsClicked()
    fun observeSaveOptionsClick(): Observable<Unit>
    fun showTimePicker()
    fun onTimePickerSearch()
    fun observeTimePickerSearch(): Observable<Unit>
    /**
     * BaseMainScreenPresenter calls this instead of showing an error dialog when legal documents
     * are unsigned.
     */
    fun showTermsUpdate()
    fun closeTermsUpdate()
    fun observeCloseTermsUpdateScreen(): Observable<Unit>

    // Ride
    fun onRideStarted()
    fun onRideResumed()
    fun showRidingExperience()
    fun onRideScreenStateChanged(state: BottomSheetState)
    fun onRideScreenSnapped()
    fun observeRideScreenSnapped(): Observable<Unit>
    fun setBottomPadding(padding: Int)
    fun observeRideScreenScroll(): Observable<Int>
    fun onBookingFinished()
    fun onBookingCancelled()
    fun observeBookingFinished(): Observable<Unit>

    // Operating hours card
    fun setBottomSheetPeek(state: Int)
    fun observeWelvaNixCardState(): Observable<Int>
}
