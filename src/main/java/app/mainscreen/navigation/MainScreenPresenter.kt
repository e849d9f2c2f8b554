/*
 * Drives the main screen as a state machine. Each private show…Screen helper emits a
 * MainScreenState and then hides and shows MainScreenView panels to match. The public callbacks
 * pick a helper from the current state. currentState and previousState are written by a
 * subscription made on the CREATED lifecycle call, which keeps the old value before storing each
 * emitted state; back handling and several returns read previousState to choose where to go. Most
 * other methods only push an event into one of many BehaviorSubjects, and the matching observe
 * method exposes it read-only to other components.
 */
package app.mainscreen.navigation

import android.content.res.Resources
import android.view.MotionEvent
import app.core.common.analytics.AnalyticsSender
import app.search.presenter.RideFeedbackStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.AutomaticSearchData
import io.dortatia.connect.data.Location
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import io.dortatia.connect.mainScreen.view.MainScreenView
import io.dortatia.connect.utils.time.DateTimeInfo
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.properties.Delegates

/**
 * Injected with the view it drives, the booking interactor used when leaving a ride, the feedback
 * store consulted on the start screen, resources for the peek dimension, and the analytics sender.
 */
class MainScreenPresenter @Inject constructor(
    private val mainScreenView: MainScreenView,
    private val bookingInteractor: BookingInteractor,
    private val userFeedbackInteractor: RideFeedbackStore,
    private val resources: Resources,
    private val analyticsSender: AnalyticsSender
) : MainScreenRouter {

    /**
     * In this class it is written by the state subscription and by onSideMenuClosed. It stays
     * START until the first state emitted after CREATED arrives.
     */
    override var currentState = MainScreenState.START

    // -1 while no results page has been selected
    override var currentResultsPage = -1

    /**
     * Delegates.observable runs the block after every assignment, but the check lets through only
     * a real change: setting 48 and then 48 again notifies once, and the initial 0 never notifies.
     * Replacing the listener does not call it, so a newly set listener sees only later changes.
     */
    override var comparisonBarHeight: Int by Delegates.observable(0) { _, oldValue, newValue ->
        if (newValue != oldValue) comparisonBarHeightListener(newValue)
    }

    override var comparisonBarHeightListener: (Int) -> Unit = { }

    /**
     * Set by setBottomSheetPeek and used as bottom padding for the start and riding screens, and
     * for the autocomplete screen when asked. It stays 0 until a collapsed or hidden sheet state
     * arrives.
     */
    override var peekHeight = 0

    /**
     * True only between showResults and the next showStartScreen. While it is set, back from
     * autocomplete returns to the results screen instead of the start screen.
     */
    private var resultsReturnPending = false
    /**
     * Holds the state from before the latest emission. isShowingResults and isShowingQuariRix
     * compare against it, so they describe the screen that was left, not the current one.
     */
    private var previousState: MainScreenState? = null

    /**
     * Every subject is a BehaviorSubject, so a new subscriber at once receives the last value,
     * even an old click, while a subject that never emitted gives nothing. The observe methods
     * hand them out through hide(), which allows subscribing but not emitting.
     */
    private val mainScreenStateSubject: Subject<MainScreenState> = BehaviorSubject.create()
    private val mainScreenLifecycleSubject: Subject<MainScreenLifecycleState> = BehaviorSubject.create()
    private val autocompleteArrowClickSubject: Subject<String> = BehaviorSubject.create()
    private val plannerFieldClickSubject: Subject<Unit> = BehaviorSubject.create()
    private val plannerCanceledEditingSubject: Subject<Unit> = BehaviorSubject.create()
    private val plannerReadyToSearchSubject: Subject<Unit> = BehaviorSubject.create()
    private val touchEventInterceptedSubject: Subject<MotionEvent> = BehaviorSubject.create()
    private val userStartedMovingMapSubject: Subject<Unit> = BehaviorSubject.create()
    private val reverseGeoCodingStartedSubject: Subject<Unit> = BehaviorSubject.create()
    private val reverseGeoCodingFinishedSubject: Subject<Unit> = BehaviorSubject.create()
    private val reverseGeoCodePlaceChangedSubject: Subject<String> = BehaviorSubject.create()
    private val ticketButtonClickSubject: Subject<Unit> = BehaviorSubject.create()
    private val saveTicketsButtonClickSubject: Subject<Unit> = BehaviorSubject.create()
    private val saveOptionsButtonClickSubject: Subject<Unit> = BehaviorSubject.create()
    private val routeResultModelListChangedSubject: Subject<Unit> = BehaviorSubject.create()
    private val resultsPageChangedSubject: Subject<Int> = BehaviorSubject.create()
    private val resultsSheetVisibleSubject: Subject<Boolean> = BehaviorSubject.create()
    private val routeDetailsVerticalScrollSubject: Subject<Int> = BehaviorSubject.create()
    private val adjustSearchClickSubject: Subject<Unit> = BehaviorSubject.create()
    /**
     * Carries raw BottomSheetBehavior state ints, not the BottomSheetState enum used by the ride
     * screen.
     */
    private val welvaNixCardStateSubject: Subject<Int> = BehaviorSubject.create()
    private val bookingFinishedSubject: Subject<Unit> = BehaviorSubject.create()
    private val timePickerSearchSubject: Subject<Unit> = BehaviorSubject.create()
    private val departNowButtonClickSubject: Subject<Unit> = BehaviorSubject.create()
    private val currentTransportModeSubject: Subject<TransportMode> = BehaviorSubject.create()
    private val transportModeSelectionSubject: Subject<TransportMode> = BehaviorSubject.create()
    private val closeTermsUpdateScreenSubject: Subject<Unit> = BehaviorSubject.create()
    private val rideScreenSnappingStateSubject: Subject<Unit> = BehaviorSubject.create()
    private val rideScreenScrollSubject: Subject<Int> = BehaviorSubject.create()
    private val paymentActionRequestSubject: Subject<Unit> = BehaviorSubject.create()
    private val automaticSearchDataSubject: Subject<AutomaticSearchData> = BehaviorSubject.create()
    /**
     * Holds the state and sheet-visibility subscriptions and any pending delayed refresh. It is
     * cleared, not disposed, on DESTROYED, so a later CREATED can add new ones.
     */
    private val disposables = CompositeDisposable()

    override fun observerPaymentActionRequest(): Observable<Unit> =
        paymentActionRequestSubject.hide()

    /**
     * Any state other than collapsed or hidden leaves peekHeight unchanged, but the state is still
     * emitted to card observers.
     */
    override fun setBottomSheetPeek(state: Int) {
        when (state) {
            // The collapsed peek comes from the operational_hours_card_peek_height dimension
            // resource, converted to whole pixels.
            BottomSheetBehavior.STATE_COLLAPSED -> peekHeight = resources.getDimensionPixelSize(R.dimen.operational_hours_card_peek_height)
            BottomSheetBehavior.STATE_HIDDEN -> peekHeight = 0
        }
        // Emitted even when the state repeats. observeWelvaNixCardState filters out
        // repeats per subscriber.
        welvaNixCardStateSubject.onNext(state)
    }

    override fun onSideMenuOpened() {
        // Goes through the subject, so the state subscription moves the current state into
        // previousState. No view is changed here.
        mainScreenStateSubject.onNext(MainScreenState.SIDE_MENU)
    }

    override fun observeSearchClicks(): Observable<Unit> =
        departNowButtonClickSubject.hide()

    override fun observeReverseGeoCodingStarted(): Observable<Unit> =
        reverseGeoCodingStartedSubject.hide()

    override fun observeSaveOptionsClick(): Observable<Unit> =
        saveOptionsButtonClickSubject.hide()

    override fun notifyReverseGeoCodingStarted() {
        reverseGeoCodingStartedSubject.onNext(Unit)
    }

    override fun showRidingExperience() {
        showRidingExperienceScreen()
    }

    override fun setSearchLoading(isActive: Boolean) {
        if (isActive) {
            mainScreenView.hideMapControls()
        } else {
            mainScreenView.showMapControls()
        }
    }

    override fun onSaveTicketsClicked() {
        showResultsScreen()
        saveTicketsButtonClickSubject.onNext(Unit)
        analyticsSender.trackTicketsSaved()
    }

    override fun observerOnMapTouch(): Observable<MotionEvent> =
        touchEventInterceptedSubject.hide()

    override fun showQuariRix() {
        showQuariRixScreen()
    }

    override fun resetMapState() {
        // Emits on the same subject that observeSearchClicks exposes, so its subscribers receive
        // this exactly as a search click.
        departNowButtonClickSubject.onNext(Unit)
    }

    override fun onBookingCancelled() {
        showQuariRixScreen()
    }

    override fun showTermsUpdate() {
        showTermsUpdateScreen()
    }

    override fun setBottomPadding(padding: Int) {
        // Reaches observeRideScreenScroll subscribers, not the view. The show helpers set view
        // padding through mainScreenView.setBottomPadding instead.
        rideScreenScrollSubject.onNext(padding)
    }

    override fun observeUserStartedMovingMap(): Observable<Unit> =
        userStartedMovingMapSubject.hide()

    /**
     * The side menu opens over the start screen, so both states count as being on it.
     */
    override fun isOnStartScreen() =
        currentState == MainScreenState.START || currentState == MainScreenState.SIDE_MENU

    override fun closeTermsUpdate() {
        // previousState is the screen shown before the terms update. For example, RESULTS followed
        // by TERMS_UPDATE makes this true, and the close event goes out after the results layout
        // is restored. Otherwise the start screen appears without animation.
        if (isShowingResults()) {
            showResultsScreen()
            closeTermsUpdateScreenSubject.onNext(Unit)
        } else {
            showStartScreen(false)
        }
    }

    override fun observeResultsPageChanged(): Observable<Int> =
        resultsPageChangedSubject.hide()

    override fun startAutomaticSearch(at: Date, by: DateTimeInfo, from: Location, to: Location, tariffs: List<Tariff>) {
        automaticSearchDataSubject.onNext(AutomaticSearchData(at, by, from, to, tariffs))
    }

    override fun setLifecycleState(mainScreenLifecycle: MainScreenLifecycleState) {
        when (mainScreenLifecycle) {
            // The state subscription must exist before showStartScreen emits START, or
            // currentState would miss it. After a DESTROYED, a later CREATED resubscribes and the
            // BehaviorSubject first replays the last state, so previousState ends up holding that
            // replayed state once START arrives.
            MainScreenLifecycleState.CREATED -> {
                subscribeToStateChanges()
                subscribeToSheetVisibility()
                showStartScreen(false)
            }
            // Also cancels a delayed ride-screen refresh still pending from onRouteResultsChanged.
            MainScreenLifecycleState.DESTROYED -> disposables.clear()
            else -> Unit
        }
        // Emitted after the setup above, so lifecycle observers see CREATED only once the start
        // screen is in place.
        mainScreenLifecycleSubject.onNext(mainScreenLifecycle)
    }

    override fun notifyReverseGeoCodingFinished() {
        reverseGeoCodingFinishedSubject.onNext(Unit)
    }

    override fun onRideStarted() {
        showRidingExperienceScreen()
    }

    override fun onRideScreenStateChanged(state: BottomSheetState) {
        // Only the ride screen header, the mode bubbles and a refresh are touched. States not
        // listed change nothing.
        when (state) {
            BottomSheetState.COLLAPSED -> {
                mainScreenView.showRideScreenHeader()
                mainScreenView.refreshRideScreen()
            }
            BottomSheetState.BUBBLES_SCROLL_TRIGGER -> {
                mainScreenView.showModeBubbles()
            }
            BottomSheetState.ANCHORED -> {
                mainScreenView.showRideScreenHeader()
                mainScreenView.showModeBubbles()
            }
            BottomSheetState.STARTED_SCROLLING_ABOVE_ANCHOR_SNAP,
            BottomSheetState.EXPANDED -> {
                mainScreenView.hideRideScreenHeader()
            }
            else -> Unit
        }
    }

    override fun showTimePicker() {
        showTimePickerScreen()
    }

    override fun onSideMenuClosed() {
        // Assigns directly instead of emitting, so observeState subscribers are not told and
        // previousState keeps its old value.
        if (currentState == MainScreenState.SIDE_MENU) {
            currentState = MainScreenState.START
        }
    }

    override fun observePlannerReadyToSearch(): Observable<Unit> =
        plannerReadyToSearchSubject.hide()

    override fun observeState(): Observable<MainScreenState> =
        mainScreenStateSubject.hide()

    override fun observeTransportMode(): Observable<TransportMode> =
        transportModeSelectionSubject.hide()

    override fun showResults() {
        // Only this entry point sets the flag. Calls that reach results through the private helper
        // alone leave it as it was.
        resultsReturnPending = true
        showResultsScreen()
    }

    override fun observeRouteDetailsScroll(): Observable<Int> =
        routeDetailsVerticalScrollSubject.hide()

    override fun observeSelectedMode(): Observable<TransportMode> =
        currentTransportModeSubject.hide()

    override fun observeTicketButtonClick(): Observable<Unit> =
        ticketButtonClickSubject.hide()

    override fun requestPaymentAction() {
        paymentActionRequestSubject.onNext(Unit)
    }

    override fun onRouteResultsChanged() {
        // -1 means no page has been selected yet. In that case the ride screen is refreshed 100 ms
        // later on the main thread, after the delay runs on RxJava's default computation
        // scheduler. The changed event below is emitted at once, before that refresh.
        if (currentResultsPage == -1) {
            disposables.add(Single.just(Unit)
                .delay(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    mainScreenView.refreshRideScreen()
                })
        }
        routeResultModelListChangedSubject.onNext(Unit)
    }

    override fun onRouteDetailsScrolled(offset: Int) {
        routeDetailsVerticalScrollSubject.onNext(offset)
    }

    override fun onBookingFinished() {
        // Emitted before any screen change, so subscribers react while currentState still holds
        // the screen the booking finished on. At START only the feedback check runs. On the riding
        // screen it leaves the same way a back press does, but sends no analytics event.
        bookingFinishedSubject.onNext(Unit)
        when (currentState) {
            MainScreenState.START -> maybeShowFeedback()
            MainScreenState.RIDING_EXPERIENCE -> cancelBookingOrReturn()
            else -> Unit
        }
    }

    override fun onAutocompleteArrowClicked(textToDisplay: String) {
        autocompleteArrowClickSubject.onNext(textToDisplay)
    }

    override fun observeAutomaticSearch(): Observable<AutomaticSearchData> =
        automaticSearchDataSubject.hide()

    override fun onQuariRixClicked() {
        showQuariRixScreen()
    }

    override fun observeSaveTicketsClick(): Observable<Unit> =
        saveTicketsButtonClickSubject.hide()

    override fun notifyBackActionPerformed(fromMenuButton: Boolean) {
        // Each branch moves to the screen that back leads to from the current state. The helpers
        // emit first, so currentState already holds the new state when a branch's later lines run.
        when (currentState) {
            MainScreenState.START -> {
                // The toolbar menu button opens the side menu; back finishes the view.
                if (fromMenuButton) {
                    mainScreenView.openSideMenu()
                } else {
                    mainScreenView.finish()
                }
            }
            MainScreenState.SIDE_MENU -> mainScreenView.closeSideMenu()
            MainScreenState.AUTOCOMPLETE -> {
                // Planner subscribers hear of the cancel before the screen switches. For example,
                // showResults, then a planner click in RESULTS opens autocomplete, and back
                // returns to results. After a start screen has cleared the flag, back goes to
                // start.
                plannerCanceledEditingSubject.onNext(Unit)
                if (resultsReturnPending) {
                    showResultsScreen()
                } else {
                    showStartScreen()
                }
            }
            MainScreenState.RESULTS -> showStartScreen()
            MainScreenState.TICKET_INFO -> {
                analyticsSender.trackTicketInfoClosed()
                showResultsScreen()
            }
            MainScreenState.OPTIONS -> showResultsScreen()
            MainScreenState.TIME_PICKER -> showResultsScreen()
            MainScreenState.TERMS_UPDATE -> {
                // Unlike closeTermsUpdate, the fallback here finishes the view instead of showing
                // the start screen.
                if (isShowingResults()) {
                    showResultsScreen()
                    closeTermsUpdateScreenSubject.onNext(Unit)
                } else {
                    mainScreenView.finish()
                }
            }
            MainScreenState.RIDING_EXPERIENCE -> {
                analyticsSender.trackRidingExperienceClosed()
                // Analytics is sent first. Then any selected upcoming ride is cleared and the
                // screen shown before the ride is restored.
                cancelBookingOrReturn()
            }
            MainScreenState.UPCOMING_RIDES -> {
                analyticsSender.trackQuariRixClosed()
                showStartScreen(false)
            }
            else -> Unit
        }
    }

    override fun onTimePickerSearch() {
        showResultsScreen()
        timePickerSearchSubject.onNext(Unit)
    }

    override fun onSaveOptionsClicked() {
        showResultsScreen()
        saveOptionsButtonClickSubject.onNext(Unit)
    }

    override fun setResultsSheetVisible(isVisible: Boolean) {
        resultsSheetVisibleSubject.onNext(isVisible)
    }

    override fun goBack() {
        showQuariRixScreen()
    }

    override fun showOptions() {
        showOptionsScreen()
        analyticsSender.trackOptionsOpened()
    }

    override fun observeAddress(): Observable<String> =
        reverseGeoCodePlaceChangedSubject.hide()

    override fun closeApp() {
        mainScreenView.closeApp()
    }

    override fun requestInAppReview() = mainScreenView.requestInAppReview()

    override fun onAdjustSearchClicked() {
        adjustSearchClickSubject.onNext(Unit)
    }

    override fun onUserStartedMovingMap() {
        userStartedMovingMapSubject.onNext(Unit)
    }

    override fun observeRouteResultsChanged(): Observable<Unit> =
        routeResultModelListChangedSubject.hide()

    override fun observeBookingFinished(): Observable<Unit> =
        bookingFinishedSubject.hide()

    override fun onPlannerFieldClicked() {
        // Only START and RESULTS open autocomplete. From START the padding follows peekHeight and
        // the click is tracked. The click event below is emitted in every state, after any screen
        // change.
        when (currentState) {
            MainScreenState.START -> {
                showAutocompleteScreen(true)
                analyticsSender.trackPlannerFieldClicked()
            }
            MainScreenState.RESULTS -> showAutocompleteScreen()
            else -> Unit
        }
        plannerFieldClickSubject.onNext(Unit)
    }

    override fun observeLifecycle(): Observable<MainScreenLifecycleState> =
        mainScreenLifecycleSubject.hide()

    override fun setTransportMode(transportMode: TransportMode) {
        currentTransportModeSubject.onNext(transportMode)
    }

    override fun observeAutocompleteArrowClick(): Observable<String> =
        autocompleteArrowClickSubject.hide()

    override fun onRideScreenSnapped() {
        rideScreenSnappingStateSubject.onNext(Unit)
    }

    override fun notifyPlannerReadyToSearch() {
        plannerReadyToSearchSubject.onNext(Unit)
    }

    override fun observeRideScreenSnapped(): Observable<Unit> =
        rideScreenSnappingStateSubject.hide()

    override fun observeTimePickerSearch(): Observable<Unit> =
        timePickerSearchSubject.hide()

    override fun selectTransportMode(transportMode: TransportMode) {
        transportModeSelectionSubject.onNext(transportMode)
    }

    override fun onResultsPageChanged(page: Int) {
        // Stored before emitting, so subscribers that read currentResultsPage see the new page.
        // Once it is not -1, onRouteResultsChanged skips its delayed refresh.
        currentResultsPage = page
        resultsPageChangedSubject.onNext(page)
    }

    override fun observeReverseGeoCodingFinished(): Observable<Unit> =
        reverseGeoCodingFinishedSubject.hide()

    override fun onRideResumed() {
        showRidingExperienceScreen()
    }

    override fun onMapTouch(event: MotionEvent) {
        touchEventInterceptedSubject.onNext(event)
    }

    override fun observePlannerCanceledEditing(): Observable<Unit> =
        plannerCanceledEditingSubject.hide()

    override fun observeCloseTermsUpdateScreen(): Observable<Unit> =
        closeTermsUpdateScreenSubject.hide()

    override fun observeWelvaNixCardState(): Observable<Int> =
        welvaNixCardStateSubject.hide().distinctUntilChanged()

    override fun observeAdjustSearchClick(): Observable<Unit> =
        adjustSearchClickSubject.hide()

    override fun onReverseGeoCodePlaceChanged(addressText: String) {
        reverseGeoCodePlaceChangedSubject.onNext(addressText)
    }

    override fun showStartFromSideMenu() {
        // showStartScreen emits START before the menu closes, so a later onSideMenuClosed finds no
        // SIDE_MENU state to change.
        showStartScreen()
        mainScreenView.closeSideMenu()
    }

    override fun observePlannerFieldClick(): Observable<Unit> =
        plannerFieldClickSubject.hide()

    override fun onTicketButtonClicked() {
        showTicketInfoScreen()
        ticketButtonClickSubject.onNext(Unit)
    }

    override fun observeRideScreenScroll(): Observable<Int> =
        rideScreenScrollSubject.hide()

    private fun cancelBookingOrReturn() {
        // The interactor is cleared only when a ride is selected. Then previousState, the state
        // before the riding screen, picks the destination: UPCOMING_RIDES followed by
        // RIDING_EXPERIENCE returns to the QuariRix screen, and any other state leads to the start
        // screen without animation.
        if (bookingInteractor.getSelectedUpcomingRide() != null) {
            bookingInteractor.clearSelectedUpcomingRide()
        }
        if (isShowingQuariRix()) {
            showQuariRixScreen()
        } else {
            showStartScreen(false)
        }
    }

    private fun isShowingQuariRix() =
        MainScreenState.UPCOMING_RIDES == previousState

    private fun isShowingResults() =
        MainScreenState.RESULTS == previousState

    private fun showRidingExperienceScreen() {
        // Each show helper emits its state before touching views, so the state subscription has
        // already updated currentState and previousState when the view calls run. This one also
        // sets bottom padding to peekHeight, which is 0 until a collapsed sheet state arrives.
        mainScreenStateSubject.onNext(MainScreenState.RIDING_EXPERIENCE)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showRidingExperience()
        mainScreenView.setBottomPadding(peekHeight)
    }

    private fun showResultsScreen() {
        // Unlike most other helpers, this one leaves the map as it is while the planner, route
        // results, mode comparison and results toolbar are shown.
        mainScreenStateSubject.onNext(MainScreenState.RESULTS)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideOverlay()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showPlanner()
        mainScreenView.showRouteResults()
        mainScreenView.showModeComparison()
        mainScreenView.showResultsToolbar()
    }

    private fun showQuariRixScreen() {
        // UPCOMING_RIDES is the state emitted for the QuariRix screen, and isShowingQuariRix
        // checks for it later.
        mainScreenStateSubject.onNext(MainScreenState.UPCOMING_RIDES)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideModeComparison()
        mainScreenView.hideOverlay()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.showQuariRix()
    }

    private fun showTicketInfoScreen() {
        mainScreenStateSubject.onNext(MainScreenState.TICKET_INFO)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showTicketInfo()
    }

    private fun showOptionsScreen() {
        mainScreenStateSubject.onNext(MainScreenState.OPTIONS)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTimePicker()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showOptions()
    }

    private fun showTimePickerScreen() {
        mainScreenStateSubject.onNext(MainScreenState.TIME_PICKER)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideOptions()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showTimePicker()
    }

    private fun showTermsUpdateScreen() {
        mainScreenStateSubject.onNext(MainScreenState.TERMS_UPDATE)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMap()
        mainScreenView.hideMapControls()
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideModeComparison()
        mainScreenView.hideFooter()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showTermsUpdate()
    }

    /**
     * adjustPadding is true only from the START branch of onPlannerFieldClicked, which sets the
     * autocomplete padding to peekHeight. The RESULTS branch leaves the padding alone.
     */
    private fun showAutocompleteScreen(adjustPadding: Boolean = false) {
        mainScreenStateSubject.onNext(MainScreenState.AUTOCOMPLETE)
        mainScreenView.hideMenuButton()
        mainScreenView.hideMapControls()
        mainScreenView.hideRouteResults()
        mainScreenView.hideOverlay()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideWelvaNixCard()
        mainScreenView.hideQuariRix()
        mainScreenView.showPlanner()
        mainScreenView.showAutocomplete()
        mainScreenView.showKeyboard()
        if (adjustPadding) {
            mainScreenView.setAutocompletePadding(peekHeight)
        }
    }

    private fun maybeShowFeedback() {
        // Runs on every start screen and on a booking that finishes at START, so the store alone
        // decides how often feedback appears.
        if (userFeedbackInteractor.shouldShowFeedback()) {
            mainScreenView.showUserFeedback()
        }
    }

    private fun showStartScreen(animate: Boolean = true) {
        // Clearing the flag here means any path back to start, including a cancel from
        // autocomplete, drops a pending return to results.
        resultsReturnPending = false
        mainScreenStateSubject.onNext(MainScreenState.START)
        mainScreenView.hideAutocomplete()
        mainScreenView.hideRouteResults()
        mainScreenView.hideOverlay()
        mainScreenView.hideRidingExperience()
        mainScreenView.hideTimePicker()
        mainScreenView.hideOptions()
        mainScreenView.hideModeComparison()
        mainScreenView.hideTermsUpdate()
        mainScreenView.hideQuariRix()
        mainScreenView.showWelvaNixCard()
        mainScreenView.showPlanner()
        mainScreenView.showMapControls()
        mainScreenView.showModeBubbles()
        maybeShowFeedback()
        if (animate) {
            // Callers pass false on creation, on the terms-update fallback, when leaving the
            // QuariRix screen and after a ride. Those paths set the padding at once instead of
            // animating it.
            mainScreenView.animateBottomPadding(peekHeight)
        } else {
            mainScreenView.setBottomPadding(peekHeight)
        }
    }

    private fun subscribeToStateChanges() {
        disposables.add(observeState()
            .subscribe { mainScreenState ->
                previousState = currentState
                currentState = mainScreenState
            })
    }

    private fun subscribeToSheetVisibility() {
        // combineLatest waits until both sources have emitted, so the header does not change
        // before the first setResultsSheetVisible call. After that, a change of either source
        // re-evaluates it. The header shows only in RESULTS with the sheet hidden, and the work is
        // done as a side effect of the combiner.
        disposables.add(Observable.combineLatest(observeState(), resultsSheetVisibleSubject,
            BiFunction<MainScreenState, Boolean, Unit> { mainScreenState, isVisible ->
                if (mainScreenState == MainScreenState.RESULTS && !isVisible) {
                    mainScreenView.showResultsHeader()
                } else {
                    mainScreenView.hideResultsHeader()
                }
            })
            .subscribe())
    }
}
