package app.mainscreen.navigation

import android.view.MotionEvent
import io.dortatia.connect.data.AutomaticSearchData
import io.dortatia.connect.data.Location
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.mainScreen.features.modeComparison.model.TransportMode
import io.dortatia.connect.mainScreen.features.routes.view.BottomSheetState
import io.dortatia.connect.utils.time.DateTimeInfo
import io.reactivex.Observable
import java.util.Date

/**
 * Shared by the main screen features to switch what is shown and to listen to screen-wide events.
 */
interface MainScreenRouter {

    fun resetMapState()

    fun setTitle(title: String)
    fun setSubtitle(subtitle: String)
    fun clearSubtitle()

    fun showAutocomplete()
    fun showRideDetails()
    fun showTicketSelection()
    fun showRouteResults(date: Date, dateTimeInfo: DateTimeInfo, from: Location, to: Location, results: List<Tariff>)
    fun selectTransportMode(transportMode: TransportMode)
    fun showTransportModes()
    fun showNoResults()
    fun closeApp()
    fun openTicketInfo()
    fun showErrorMessage()
    fun showOptions()
    fun showSideMenu()
    fun showMenuItems()
    fun showTimePicker()
    fun showRiding()
    fun showCarousel()
    fun showComparisonBar()
    fun attachView(view: BottomSheetState)
    fun showSearchResults()

    /**
     * Also called by BaseMainScreenPresenter when an unsigned legal documents error arrives.
     */
    fun dismissAutocomplete()
    fun hideRouteSelection()
    fun hideSideMenu()
    fun hideComparisonBar()
    fun hideKeyboard()
    fun hideTicketSelection()
    fun hideCarousel()
    fun hideRiding()
    fun detachView()
    fun hideMenuItems()

    fun goBack()
    fun onMapTouch(event: MotionEvent)

    fun getCurrentState(): MainScreenState

    fun setOnItemSelected(callback: (item: Int) -> Unit)

    fun clearRoute()

    fun setTransportMode(transportMode: TransportMode)
    fun observeTransportMode(): Observable<TransportMode>
    fun observeSelectedMode(): Observable<TransportMode>

    fun observeRouteSelection(): Observable<Int>

    fun observeTermsUpdate(): Observable<Unit>
    fun observeQuariRixOpen(): Observable<Unit>

    fun setSelectedOption(option: Int)
    fun setSelectedTariff(index: Int)
    fun setRouteIndex(routeIndex: Int)
    fun observeTariffSelection(): Observable<Unit>
    fun getSelectedOption(): Int
    fun setSearchLoading(searching: Boolean)

    fun observeOnBack(): Observable<Unit>
    fun observeRouteSelected(): Observable<Unit>
    fun observeTicketInfo(): Observable<Unit>
    fun observeOptionsOpen(): Observable<Unit>
    fun observeDialogDismiss(): Observable<Unit>
    fun observeErrorDismiss(): Observable<Unit>
    fun observeRetry(): Observable<Unit>
    /**
     * Every START emission makes each subscribed BaseMainScreenPresenter reset. Emitting START
     * anywhere else therefore clears feature state.
     */
    fun getMainScreenStateObservable(): Observable<MainScreenState>
    fun observeSearchClicks(): Observable<Unit>
    fun observeLoadingEnd(): Observable<Unit>
    fun observeSheetOpen(): Observable<Unit>
    fun observeSheetClose(): Observable<Unit>
    fun observeCount(): Observable<Int>
    fun observeRouteCount(): Observable<Int>
    fun observeRouteCountLive(): Observable<Int>
    fun setBottomSheetPeek(height: Int)
    fun observeMapCameraIdle(): Observable<Unit>
    fun observeMapTouches(): Observable<MotionEvent>
    fun observeMarkerClick(): Observable<Unit>
    fun observeAutomaticSearch(): Observable<AutomaticSearchData>
    fun observeAddress(): Observable<String>
    fun observeTitle(): Observable<String>
    fun observeTicketInfoClicks(): Observable<Unit>
    /**
     * A DESTROYED emission makes BaseMainScreenPresenter dispose all its subscriptions. After that
     * it receives nothing more from the router's streams.
     */
    fun getMainScreenLifecycleObservable(): Observable<MainScreenLifecycleState>
    fun setLifecycleState(state: MainScreenLifecycleState)

    fun setMapPadding(mapPadding: Int)
    fun setBottomPadding(bottomPadding: Int)
    fun getMapPadding(): Int
    fun resetTitle()
    /**
     * resetState is false when callers leave it out.
     */
    fun notifyBackActionPerformed(resetState: Boolean = false)
    fun setEnabled(enabled: Boolean)
    fun getComparisonBarHeight(): Int
    fun isRouteSelected(): Boolean
}
