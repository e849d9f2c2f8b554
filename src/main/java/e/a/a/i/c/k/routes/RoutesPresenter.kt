/*
 * Presents route search results on the main screen: start subscribes to router, store, payment and
 * account streams, and each trigger runs a search through the trip planning store. The store's
 * route list arrives separately through observeRouteResults and is cached in routeModelList. The
 * page, transport-mode, message and bottom-sheet handlers all index that list by pager position,
 * while the router's currentResultsPage records which page counts as current. Booking goes from
 * the book button through a login check, a departure-time check, an optional disclaimer and a
 * microphone permission step before selectRoute is called. Failed requests are mapped to an
 * ErrorViewModel and handed to processError with a lambda that repeats the same request.
 */
package e.a.a.i.c.k.routes

import android.content.Intent
import android.content.res.Resources
import android.view.MotionEvent
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.analytics.AnalyticsSender
import app.core.common.config.AppConfiguration
import app.connect.session.ConnectSession
import app.core.modules.mainscreen.features.routes.presenter.RouteResultsDisplay
import app.errors.mapper.ErrorMapper
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.routes.mapping.RouteViewModelMapper
import timepicker.mapper.CalendarMapper
import app.search.presenter.PlaceSelectionType
import app.search.presenter.TripPlanningStore
import app.mainscreen.navigation.MainScreenLifecycleState
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.core.common.payments.interactor.PaymentsInteractor
import app.core.common.voicecall.device.MicrophonePermissionsHandler
import io.dortatia.connect.data.AutomaticSearchData
import io.dortatia.connect.data.routes.BaseRouteResultsMapper
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.NormalRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteModel
import io.dortatia.connect.mainScreen.features.routes.model.RouteType
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import io.dortatia.connect.mainScreen.features.routes.view.RouteResultsView
import io.dortatia.connect.mainScreen.features.timePicker.model.TimePickerShortcutEnum
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogEvent
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.DateTimeInfo
import io.dortatia.connect.utils.time.TimeInteractor
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Receives view callbacks through RouteResultsDisplay and turns them into router, store, dialog
 * and analytics calls; every Rx subscription it makes is registered with addDisposable.
 */
class RoutesPresenter @Inject constructor(
    private val routesView: RouteResultsView,
    private val mainScreenRouter: MainScreenRouter,
    private val mainScreenInteractor: TripPlanningStore,
    private val routeResultsModelMapper: BaseRouteResultsMapper<List<RouteModel>>,
    private val routesCalendarMapper: CalendarMapper<String>,
    private val routeToBottomDisclaimerModelMapper: RouteViewModelMapper,
    private val errorMapper: ErrorMapper,
    private val dialogHelper: DialogManager,
    private val analyticsSender: AnalyticsSender,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val userAccountInteractor: UserAccountRepository,
    private val timeInteractor: TimeInteractor,
    private val appConfiguration: AppConfiguration,
    private val backendConfigurationInteractor: ConnectSession,
    private val intentHelper: IntentFactory,
    private val resources: Resources,
    private val paymentsInteractor: PaymentsInteractor,
    private val clock: Clock,
    private val microphonePermissionsHandler: MicrophonePermissionsHandler
) : BaseMainScreenPresenter(routesView, mainScreenRouter, dialogHelper),
    RouteResultsDisplay {

    /**
     * Last list delivered by the store, with indices equal to pager page positions; replaced as a
     * whole in subscribeRouteResults, emptied by resetToInitialState, and empty until the first
     * results arrive.
     */
    private var routeModelList: List<RouteModel> = emptyList()

    /**
     * Reruns the search without touching currentResultsPage, so the current page stays current
     * across the new results.
     */
    private fun subscribeSaveOptionsClicks() {
        mainScreenRouter.observeSaveOptionsClick().subscribe {
            performSearch()
        }.addDisposable()
    }

    private fun subscribeSaveTicketsClicks() {
        mainScreenRouter.observeSaveTicketsClick().subscribe {
            performSearch()
        }.addDisposable()
    }

    /**
     * A time picker search resets the page to -1 before searching, unlike the option and ticket
     * saves.
     */
    private fun subscribeTimePickerSearch() {
        mainScreenRouter.observeTimePickerSearch().subscribe {
            performSearchResettingCurrentResultPosition()
        }.addDisposable()
    }

    /**
     * Selects the page of the first route with the clicked mode; with routes [bus, taxi] and taxi
     * clicked while on page 0, the index is 1, so sheets collapse and the pager scrolls to page 1.
     */
    private fun subscribeTransportModeClicks() {
        mainScreenRouter.observeTransportMode().subscribe { transportModeClicked ->
            val newPosition =
                routeModelList.indexOfFirst { it.transportMode == transportModeClicked }
            // indexOfFirst yields -1 when no route has that mode; clicking the mode of the page
            // already showing does nothing.
            if (newPosition != -1 && newPosition != mainScreenRouter.currentResultsPage) {
                routesView.collapseRouteDetailsBottomSheets()
                routesView.smoothScrollToPage(newPosition)
            }
        }.addDisposable()
    }

    /**
     * Runs 200 ms after being scheduled, on the main thread, so it always comes after
     * handleRouteResultListChanges has finished passing the new list to the view.
     */
    private fun scheduleSelectedRouteScroll() {
        Single.just(Unit)
            .delay(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                val route =
                    routeModelList.firstOrNull { it.transportMode == mainScreenInteractor.getTransportMode() }
                // Falls back to page 0 when no route matches the store's transport mode; with
                // modes [walk, bus] and bus stored, the position is 1.
                val position = route?.let { routeModelList.indexOf(it) } ?: 0
                routesView.moveToPage(position)
            }
            .addDisposable()
    }

    /**
     * Clearing first empties routeModelList, so checkRouteTypeChanges skips comparing the incoming
     * results against stale ones.
     */
    private fun performAutomaticSearch(automaticSearchData: AutomaticSearchData) {
        resetToInitialState()

        // Date and tariffs are set before the search, because performSearch reads the time from
        // timeInteractor when it builds the request.
        timeInteractor.setDate(automaticSearchData.at, automaticSearchData.by)
        mainScreenInteractor.requestTariffs(
            automaticSearchData.from,
            automaticSearchData.to,
            automaticSearchData.tariffs
        )

        // The search itself runs 100 ms later on the main thread and resets the current page, like
        // a fresh time picker search.
        Single.just(Unit)
            .delay(100, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                performSearchResettingCurrentResultPosition()
            }
            .addDisposable()
    }

    /**
     * Shows a progress dialog, runs selectRoute on the io scheduler and handles the outcome on the
     * main thread; the retry lambda repeats the call with the same position and isCallable.
     */
    private fun performBookingRequest(position: Int, isCallable: Boolean) {
        dialogHelper.showInfoDialog()
        if (isCallable) {
            // The booking analytics event is sent only for callable bookings, i.e. when microphone
            // permission was granted.
            analyticsSender.sendBookingEvent()
        }
        mainScreenInteractor.selectRoute(position, isCallable)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           dialogHelper.dismissDialog()
                           // The dialog is dismissed before the router is told the ride started,
                           // on success and failure alike.
                           mainScreenRouter.onRideStarted()
                       },
                       { throwable ->
                           dialogHelper.dismissDialog()
                           val errorViewModel = errorMapper.map(throwable)
                           processError(errorViewModel) { performBookingRequest(position, isCallable) }
                       })
            .addDisposable()
    }

    /**
     * The request only drives the progress dialog and error handling; the routes themselves arrive
     * through the store's observeRouteResults stream handled in subscribeRouteResults.
     */
    private fun performSearch() {
        // A null "at" means the search is for now (see getSearchAt); "by" selects between
        // departure and arrival.
        val at = getSearchAt()
        val by = timeInteractor.getDateTime()
        mainScreenRouter.showResults()
        dialogHelper.showInfoDialog()
        mainScreenInteractor.searchRoutes(at, by.value)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           dialogHelper.dismissDialog()
                       },
                       { throwable ->
                           dialogHelper.dismissDialog()
                           // A failed search leaves the empty state visible and the results sheet
                           // hidden before the error handling starts.
                           showEmptyRouteResultsError()
                           val errorViewModel = errorMapper.map(throwable)
                           processError(errorViewModel) { performSearch() }
                       })
            .addDisposable()
        // Analytics are sent right after subscribing, not on completion, so they are recorded even
        // when the search later fails.
        trackSearchTimeType(by)
        trackTimePickerShortcut()
    }

    private fun performSearchResettingCurrentResultPosition() {
        // -1 matches no page, so the next onPageSelected counts as a change for any position, and
        // transport-mode clicks or showMessage treat no page as current.
        mainScreenRouter.currentResultsPage = -1
        performSearch()
    }

    /**
     * Three outcomes: permission already granted books as callable; when a rationale should be
     * shown it books as not callable without asking; otherwise a non-cancelable dialog explains
     * the request, then the system prompt's result decides isCallable.
     */
    private fun requestMicrophonePermission(position: Int) {
        if (microphonePermissionsHandler.hasPermission()) {
            performBookingRequest(position = position, isCallable = true)
        } else {
            if (microphonePermissionsHandler.shouldShowRationale()) {
                performBookingRequest(position = position, isCallable = false)
            } else {
                val title = resources.getString(R.string.microphone_permissions_title)
                val description = resources.getString(R.string.microphone_permissions_description)
                dialogHelper.showOneButtonDialog(
                    title = title,
                    description = description,
                    cancelable = false
                )
                    .subscribe {
                        // The inner permission subscription is registered separately so it is
                        // disposed along with the outer dialog subscription.
                        microphonePermissionsHandler.requestMicrophonePermissions().subscribe {
                            performBookingRequest(position = position, isCallable = it)
                        }.addDisposable()
                    }
                    .addDisposable()
            }
        }
    }

    private fun requestTicketInformation(position: Int) {
        dialogHelper.showInfoDialog()

        // The emitted region value is not used here; success only dismisses the progress dialog,
        // and failure retries with the same position.
        mainScreenInteractor.observeRegion(position)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                           dialogHelper.dismissDialog()
                       },
                       { throwable ->
                           dialogHelper.dismissDialog()
                           val errorViewModel = errorMapper.map(throwable)
                           processError(errorViewModel) { requestTicketInformation(position) }
                       })
            .addDisposable()
    }

    private fun trackSearchTimeType(by: DateTimeInfo) {
        // Departure with "now" sends depart-now, any other departure sends depart-later, and every
        // other DateTimeInfo value counts as arrival.
        if (DateTimeInfo.DEPARTURE == by && timeInteractor.isNow()) {
            analyticsSender.sendDepartNowEvent()
        } else if (DateTimeInfo.DEPARTURE == by) {
            analyticsSender.sendDepartLaterEvent()
        } else {
            analyticsSender.sendArriveEvent()
        }
    }

    private fun trackTimePickerShortcut() {
        // Only the six numbered depart and arrive shortcuts are tracked.
        when (timeInteractor.getShortcut()) {
            TimePickerShortcutEnum.DEPART_FIRST -> analyticsSender.trackDepartFirst()
            TimePickerShortcutEnum.DEPART_SECOND -> analyticsSender.trackDepartSecond()
            TimePickerShortcutEnum.DEPART_THIRD -> analyticsSender.trackDepartThird()
            TimePickerShortcutEnum.ARRIVE_FIRST -> analyticsSender.trackArriveFirst()
            TimePickerShortcutEnum.ARRIVE_SECOND -> analyticsSender.trackArriveSecond()
            TimePickerShortcutEnum.ARRIVE_THIRD -> analyticsSender.trackArriveThird()
            else -> Unit // Doesn't track these events
        }
    }

    private fun getSearchAt(): String? {
        return when {
            // Returns null when searching for now, otherwise the time formatted through
            // routesCalendarMapper.
            timeInteractor.isNow() -> null
            else -> timeInteractor.formatAt(routesCalendarMapper)
        }
    }

    private fun showBottomDisclaimer(position: Int) {
        // Nothing is shown when the store has no route at that position.
        mainScreenInteractor.getRoute(position)?.let { route ->
            val bottomDisclaimerModel = routeToBottomDisclaimerModelMapper.mapDataModelToViewModel(route)
            dialogHelper
                .showBottomDisclaimer(bottomDisclaimerModel)
                .subscribe { event ->
                    when (event) {
                        // Only the positive choice continues to the microphone permission step and
                        // booking; the negative one and any other event just close the dialog.
                        DialogEvent.POSITIVE -> {
                            analyticsSender.sendTapRequestRideButtonEvent()
                            requestMicrophonePermission(position)
                        }
                        DialogEvent.NEGATIVE -> {
                            analyticsSender.sendTapDoNotRequestRideButtonEvent()
                            dialogHelper.dismissDialog()
                        }
                        else -> {
                            dialogHelper.dismissDialog()
                        }
                    }
                }.addDisposable()
        }
    }

    // Close departures are requested right away, later ones show the bottom disclaimer first
    private fun requestBookingOrDisclaimer(position: Int) {
        // With a departure 25 minutes away, 25 <= 30 goes straight to the permission step; at 45
        // minutes the disclaimer is shown; exactly 30 still counts as close.
        if (DateTimeUtils.minutesBetween(
                clock.now(),
                mainScreenInteractor.getDuration(position)
            ) <= 30
        ) {
            requestMicrophonePermission(position)
        } else {
            showBottomDisclaimer(position)
        }
    }

    /**
     * The default reads currentResultsPage at call time; getOrNull makes -1 or an out-of-range
     * position a no-op, and only NormalRouteModel pages get details.
     */
    private fun updateRouteDetails(position: Int = mainScreenRouter.currentResultsPage) {
        if (routeModelList.getOrNull(position) is NormalRouteModel) {
            routesView.showRouteDetails(position)
        }
    }

    /**
     * Relies on every NORMAL route being a NormalRouteModel, since the cast is unchecked; other
     * types report a null operator.
     */
    private fun trackRouteChange(position: Int) {
        routeModelList.getOrNull(position)?.let { routeModel ->
            when (routeModel.type) {
                RouteType.NORMAL -> analyticsSender.sendRouteSwipedEvent(
                    routeModel.transportMode,
                    (routeModel as NormalRouteModel).operatorName
                )
                // Routes of this type also send a dedicated error event before the swipe event.
                RouteType.SEARCHING_BY_NOT_DEPART_NOW_ERROR -> {
                    analyticsSender.sendNotDepartNowErrorEvent()
                    analyticsSender.sendRouteSwipedEvent(routeModel.transportMode, null)
                }
                else -> analyticsSender.sendRouteSwipedEvent(routeModel.transportMode, null)
            }
        }
    }

    private fun onMainScreenStateChanged(mainScreenState: MainScreenState) {
        // RESULTS restores the stored page; AUTOCOMPLETE collapses the sheets; the four overlay
        // states only block touches on the sheets; any other state is ignored.
        when (mainScreenState) {
            MainScreenState.RESULTS -> {
                routesView.moveToPage(mainScreenRouter.currentResultsPage)
            }
            MainScreenState.AUTOCOMPLETE -> {
                routesView.collapseRouteDetailsBottomSheets()
            }
            MainScreenState.TICKET_INFO,
            MainScreenState.OPTIONS,
            MainScreenState.TIME_PICKER,
            MainScreenState.TERMS_UPDATE -> {
                routesView.disableRouteDetailsBottomSheetsTouch()
            }
            else -> Unit
        }
    }

    private fun subscribeMainScreenState() {
        mainScreenRouter.observeState().subscribe { mainScreenState ->
            onMainScreenStateChanged(mainScreenState)
        }.addDisposable()
    }

    private fun subscribePlannerReady() {
        mainScreenRouter.observePlannerReadyToSearch().subscribe {
            performSearchResettingCurrentResultPosition()
        }.addDisposable()
    }

    /**
     * Results are handled on the main thread because each emission updates the view.
     */
    private fun subscribeRouteResults() {
        mainScreenInteractor.observeRouteResults(routeResultsModelMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { routeModelList ->
                checkRouteTypeChanges(routeModelList)

                // The comparison must run before this assignment, because checkRouteTypeChanges
                // reads the old list from the field; the lambda parameter shadows the field, hence
                // the explicit this.
                this.routeModelList = routeModelList

                handleRouteResultListChanges()
            }
            .addDisposable()
    }

    /**
     * Observed on the main thread because performAutomaticSearch updates the view directly.
     */
    private fun subscribeAutomaticSearch() {
        mainScreenRouter.observeAutomaticSearch()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                performAutomaticSearch(it)
            }
            .addDisposable()
    }

    private fun subscribeTermsUpdateClosed() {
        mainScreenRouter.observeCloseTermsUpdateScreen().subscribe {
            performSearch()
        }.addDisposable()
    }

    /**
     * Sheet touch is blocked while the new list is shown, then details are refreshed for the
     * current page; an empty list shows the empty state, otherwise the results are shown and a
     * scroll to the selected mode's page is scheduled.
     */
    private fun handleRouteResultListChanges() {
        routesView.disableRouteDetailsBottomSheetsTouch()
        routesView.showRoutes(routeModelList)

        updateRouteDetails()

        if (this.routeModelList.isEmpty()) {
            showEmptyRouteResultsError()
        } else {
            routesView.showResults()
            routesView.hideEmptyState()

            scheduleSelectedRouteScroll()
            mainScreenRouter.setResultsSheetVisible(true)
        }
        // The router is notified whether or not the list is empty.
        mainScreenRouter.onRouteResultsChanged()
    }

    /**
     * Compares types pairwise over the shorter list and collapses once at the first mismatch; old
     * [NORMAL, NORMAL] against new [NORMAL, OUT_OF_REGION_ERROR, NORMAL] checks indices 0 and 1
     * and collapses at index 1.
     */
    private fun checkRouteTypeChanges(routeResultsModelList: List<RouteModel>) {
        if (routeResultsModelList.isNotEmpty() && routeModelList.isNotEmpty()) {
            (Math.min(routeResultsModelList.size, routeModelList.size) - 1).let { lastIndex ->
                if (lastIndex >= 0) {
                    for (i in 0..lastIndex) {
                        if (routeResultsModelList[i].type != routeModelList[i].type) {
                            routesView.collapseRouteDetailsBottomSheets()
                            break
                        }
                    }
                }
            }
        }
    }

    // Searches again once the main screen is resumed while showing results
    private fun <T> performSearchOnResume(trigger: Observable<T>) {
        // Each trigger emission waits for the first lifecycle emission that is RESUMED while the
        // state is RESULTS; take(1) limits it to one search, and flatMap lets several pending
        // triggers each cause their own search.
        trigger.flatMap {
            mainScreenRouter.observeLifecycle()
                .filter {
                    it == MainScreenLifecycleState.RESUMED &&
                        mainScreenRouter.currentState == MainScreenState.RESULTS
                }
                .take(1)
        }.subscribe {
            performSearch()
        }.addDisposable()
    }

    /**
     * Shared by an empty result list and a failed search; it also hides the results sheet through
     * the router.
     */
    private fun showEmptyRouteResultsError() {
        routesView.hideResults()
        routesView.showEmptyState()

        mainScreenRouter.setResultsSheetVisible(false)
    }

    /**
     * super.start runs first, then the state and results streams are subscribed before any of the
     * search triggers.
     */
    override fun start() {
        super.start()
        subscribeMainScreenState()
        subscribeRouteResults()
        subscribePlannerReady()
        subscribeTimePickerSearch()
        subscribeSaveTicketsClicks()
        subscribeSaveOptionsClicks()
        subscribeTransportModeClicks()
        subscribeTermsUpdateClosed()
        subscribeAutomaticSearch()
        // Changes to payment methods, logins and logouts each schedule a search for the next
        // resume on the results screen.
        performSearchOnResume(paymentsInteractor.getPaymentMethodsObservable())
        performSearchOnResume(userAccountInteractor.getLoginUpdates())
        performSearchOnResume(userAccountInteractor.getLogoutUpdates())
    }

    /**
     * Sheets are collapsed before the pager moves, so no expanded sheet is carried onto the new
     * page.
     */
    override fun scrollToRoute(position: Int) {
        routesView.collapseRouteDetailsBottomSheets()
        routesView.moveToPage(position)
    }

    override fun onResultsScrolled(position: Int) {
        mainScreenRouter.onRouteDetailsScrolled(position)
    }

    /**
     * A non-null id that matches no route gives -1, not null, so the public_transport fallback
     * applies only when id is null; with -1 nothing scrolls.
     */
    override fun showMessage(id: String?) {
        val resultPosition = id?.let { routeModelList.indexOfFirst { it.id == id } }
            ?: routeModelList.indexOfFirst { it.transportMode.type == "public_transport" }
        if (resultPosition != -1 && resultPosition != mainScreenRouter.currentResultsPage) {
            routesView.collapseRouteDetailsBottomSheets()
            routesView.smoothScrollToPage(resultPosition)
            // The error is shown only when the pager actually moves, yet the analytics event below
            // is sent in every case.
            routesView.showErrorResId(resultPosition)
        }

        analyticsSender.trackRouteSelectedForMessage()
    }

    override fun onTicketInfoClicked(position: Int) {
        // Analytics and the router are notified before the region request starts.
        analyticsSender.sendTapTicketInfoEvent()
        mainScreenRouter.onTicketButtonClicked()
        requestTicketInformation(position)
    }

    override fun showNoInternetError(
        errorViewModel: ErrorViewModel,
        tryAgainBlock: () -> Unit
    ): Disposable {
        // The positive button calls showQuariRix on the router; every other event dismisses the
        // dialog. The returned Disposable is the dialog subscription.
        return dialogHelper.showTwoButtonsDialog(
            title = errorViewModel.title,
            description = resources.getString(R.string.booking_internet_failure_dialog_description),
            positiveButtonTextId = R.string.booking_internet_failure_dialog_button,
            negativeButtonTextId = R.string.dismiss
        )
            .subscribe { dialogEvent ->
                when (dialogEvent) {
                    DialogEvent.POSITIVE -> mainScreenRouter.showQuariRix()
                    else -> dialogHelper.dismissDialog()
                }
            }
    }

    override fun onCloseClicked() {
        mainScreenRouter.notifyBackActionPerformed()
    }

    override fun showPaymentFailedError(errorViewModel: ErrorViewModel): Disposable {
        // The configuration flag chooses a two-button dialog leading to payment management, or a
        // single OK dialog.
        return if (appConfiguration.isSideMenuPaymentMethodsEnabled) {
            dialogHelper.showTwoButtonsDialog(
                title = errorViewModel.title,
                description = errorViewModel.description,
                positiveButtonTextId = R.string.manage_payments,
                negativeButtonTextId = R.string.dismiss
            )
                .subscribe { dialogEvent ->
                    when (dialogEvent) {
                        DialogEvent.POSITIVE -> mainScreenRouter.requestPaymentAction()
                        DialogEvent.NEGATIVE -> dialogHelper.dismissDialog()
                        else -> Unit
                    }
                }
        } else {
            dialogHelper.showOneButtonDialog(
                title = errorViewModel.title,
                description = errorViewModel.description,
                positiveButtonTextId = R.string.ok
            )
                .subscribe { dialogEvent ->
                    when (dialogEvent) {
                        DialogEvent.POSITIVE -> dialogHelper.dismissDialog()
                        else -> Unit
                    }
                }
        }
    }

    override fun onDeepLinkButtonClicked() {
        // Acts on the current page; relies on that page being a NormalRouteModel with at least one
        // deep link, which is when onBottomSheetStateChanged showed the button.
        val position = mainScreenRouter.currentResultsPage
        routeModelList.getOrNull(position)?.let { routeModel ->
            val deepLinkModel = (routeModel as NormalRouteModel).deepLinkModels.first()
            routesView.openActivity(deepLinkModel.intent)
            analyticsSender.sendOpenDeepLinkEvent(deepLinkModel.appName)
        }
    }

    override fun onBookClicked(position: Int) {
        analyticsSender.sendTapBookButtonEvent()
        if (userAccountPersisterHelper.isLoggedIn()) {
            requestBookingOrDisclaimer(position)
        } else {
            dialogHelper.openAuthScreen()
            analyticsSender.sendLoginRequiredEvent()
        }
    }

    /**
     * The error is drawn inline in the view, so there is no subscription and an already disposed
     * Disposable is returned.
     */
    override fun showPointsTooCloseError(errorViewModel: ErrorViewModel): Disposable {
        routesView.showErrorState(
            errorViewModel.title,
            errorViewModel.description,
            R.drawable.graphic_points_too_close
        )
        analyticsSender.sendPointsTooCloseErrorEvent()
        return Disposables.disposed()
    }

    override fun showBookingNotConfirmedError(errorViewModel: ErrorViewModel): Disposable {
        // Search again keeps the current page, as performSearch does not reset it.
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            imageId = R.drawable.graphic_vehicle_full,
            positiveButtonTextId = R.string.search_again
        )
            .subscribe { dialogEvent ->
                when (dialogEvent) {
                    DialogEvent.POSITIVE -> performSearch()
                    else -> Unit
                }
            }
    }

    override fun onOptionsClicked() {
        mainScreenRouter.showOptions()
        analyticsSender.sendTapOptionsEvent()
    }

    override fun showRouteAtPosition(position: Int) {
        routesView.moveToPage(position)
    }

    override fun onDepartNowClicked() {
        // Sets the time to now and resets the map before searching from a reset page.
        timeInteractor.setDepartureNow()
        mainScreenRouter.resetMapState()
        analyticsSender.sendTapDepartNowEvent()
        performSearchResettingCurrentResultPosition()
    }

    override fun showRouteType(routeType: RouteType) {
        // Length errors send the user to change the destination, the out-of-region error to change
        // the origin; every route type then calls onAdjustSearchClicked.
        when (routeType) {
            RouteType.RIDE_TOO_SHORT_ERROR,
            RouteType.RIDE_TOO_LONG_ERROR -> {
                mainScreenInteractor.setSelectionType(PlaceSelectionType.DESTINATION)
            }
            RouteType.OUT_OF_REGION_ERROR -> {
                mainScreenInteractor.setSelectionType(PlaceSelectionType.ORIGIN)
            }
            else -> Unit
        }
        mainScreenRouter.onAdjustSearchClicked()
    }

    override fun onRetryRequested() = performSearchResettingCurrentResultPosition()

    override fun onEditSearchClicked() {
        analyticsSender.sendTapEditSearchEvent()
        mainScreenRouter.notifyBackActionPerformed()
    }

    /**
     * Passes the empty list to the view so the pager is emptied; currentResultsPage is left
     * unchanged.
     */
    override fun resetToInitialState() {
        routeModelList = emptyList()
        routesView.collapseRouteDetailsBottomSheets()
        routesView.hideResults()
        routesView.hideEmptyState()
        routesView.showRoutes(routeModelList)
    }

    override fun onPageScrollStateChanged(state: Int) {
        // State 0 refreshes the current page's details; states 1 and 2 block sheet touches; any
        // other value is ignored.
        when (state) {
            0 -> updateRouteDetails()
            1, 2 -> routesView.disableRouteDetailsBottomSheetsTouch()
        }
    }

    override fun startActivity(intent: Intent) {
        // Opens the intent only when intentHelper can resolve it; otherwise a titled dialog shows
        // the no-phone-app strings.
        if (intentHelper.canResolve(intent)) {
            routesView.openActivity(intent)
        } else {
            val title = resources.getString(R.string.no_phone_app_error_title)
            val message = resources.getString(R.string.no_phone_app_error_message)
            showTitledDialog(title, message)
        }
    }

    override fun onPageSelected(position: Int) {
        // Compared before onResultsPageChanged updates the router, so a change is detected against
        // the previous page; from -1 any position counts as a change.
        if (mainScreenRouter.currentResultsPage != position) {
            routesView.collapseRouteDetailsBottomSheets()
            routesView.hideDeepLinkButton()
            trackRouteChange(position)
        }
        // For a position outside the list only the change handling above runs.
        routeModelList.getOrNull(position)?.let { routeModel ->
            mainScreenRouter.onResultsPageChanged(position)
            mainScreenRouter.setTransportMode(routeModel.transportMode)
            // The booking button appears only for bookable NormalRouteModel routes.
            if (routeModel is NormalRouteModel && routeModel.isBookable) {
                routesView.showBookingButton(position)
            } else {
                routesView.hideBookingButton(position)
            }
            updateRouteDetails(position)
        }
    }

    override fun onBottomSheetStateChanged(bottomSheetState: BottomSheetState, position: Int) {
        // The router hears every sheet state; COLLAPSED hides the deep-link button; the two
        // expanded states show the first deep link's button text and track route details, for
        // NormalRouteModel pages only.
        mainScreenRouter.onRideScreenStateChanged(bottomSheetState)

        when (bottomSheetState) {
            BottomSheetState.COLLAPSED -> {
                routesView.hideDeepLinkButton()
            }
            BottomSheetState.ANCHORED,
            BottomSheetState.STARTED_SCROLLING_ABOVE_ANCHOR_SNAP -> {
                (routeModelList.getOrNull(position) as? NormalRouteModel)?.let { routeModel ->
                    if (routeModel.hasDeepLinks) {
                        routeModel.deepLinkModels.first()
                            .let { deepLinkModel ->
                                routesView.showDeepLinkButton(deepLinkModel.buttonText)
                            }
                    }
                    analyticsSender.trackRouteDetails(
                        transportMode = routeModel.transportMode,
                        operator = routeModel.operatorName
                    )
                }
            }
            else -> Unit
        }
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent) {
        mainScreenRouter.onMapTouch(motionEvent)
    }

    /**
     * The analytics event is sent before the dialog; search again keeps the current page.
     */
    override fun showRideRequestNotAcceptedError(errorViewModel: ErrorViewModel): Disposable {
        analyticsSender.sendNoVehicleAvailableErrorEvent()
        return dialogHelper.showOneButtonDialog(
            title = errorViewModel.title,
            description = errorViewModel.description,
            imageId = R.drawable.graphic_vehicle_full,
            positiveButtonTextId = R.string.search_again
        )
            .subscribe { dialogEvent ->
                when (dialogEvent) {
                    DialogEvent.POSITIVE -> performSearch()
                    else -> Unit
                }
            }
    }
}
