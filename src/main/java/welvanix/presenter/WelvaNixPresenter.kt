/*
 * Drives the operating-hours bottom sheet on the main screen. On start it hides the sheet and
 * subscribes to the router's lifecycle and state streams. When the main screen resumes while on
 * the start screen, or the state switches into START or SIDE_MENU, it takes one location fix and
 * requests regions mapped through the injected mapper. The resulting model is then shown in a
 * collapsed sheet that cannot be hidden. Leaving those states disposes the pending location
 * request, and the sheet's drag callbacks toggle clicks and the background alpha.
 */
package welvanix.presenter

import android.location.Location
import android.util.Log
import app.location.CurrentLocationInteractor
import app.mainscreen.base.BaseMainScreenPresenter
import app.search.presenter.TripPlanningStore
import app.mainscreen.navigation.MainScreenLifecycleState
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import io.dortatia.connect.mainScreen.features.welvaNix.view.WelvaNixView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject
import kotlin.math.roundToInt

class WelvaNixPresenter @Inject constructor(
    private val welvaNixView: WelvaNixView,
    private val mainScreenInteractor: TripPlanningStore,
    private val mainScreenRouter: MainScreenRouter,
    private val currentLocationInteractor: CurrentLocationInteractor,
    private val welvaNixMapper: BaseRegionsMapper<WelvaNixModel>,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(welvaNixView, mainScreenRouter, dialogHelper), WelvaNixContract {

    /**
     * Starts out already disposed, so the first dispose() call in the location subscription is a
     * harmless no-op; it holds at most one pending location request at a time.
     */
    private var locationUpdateDisposable: Disposable = Disposables.disposed()

    /**
     * For example, an offset of 0.5 gives 62.5, which rounds to 63, and an offset of 1 gives 125;
     * zero or negative offsets give 0.
     */
    override fun onSlide(slideOffset: Float) = welvaNixView.setBackgroundAlpha(
        calculatePeekHeight(slideOffset)
    )

    override fun resetToInitialState() = Unit

    override fun start() {
        super.start()

        // The sheet stays hidden until a region model arrives in showOperatingHours.
        welvaNixView.hideBottomSheet()

        subscribeToMainScreenLifecycle()
        subscribeToMainScreenState()
    }

    override fun onStateChanged(state: Int) {
        when (state) {
            BottomSheetBehavior.STATE_DRAGGING,
            BottomSheetBehavior.STATE_SETTLING,
            BottomSheetBehavior.STATE_EXPANDED -> {
                welvaNixView.enableClicks()
            }
            // Only collapsed and hidden states are reported to the router; states not listed here,
            // such as half-expanded, change nothing.
            BottomSheetBehavior.STATE_COLLAPSED -> {
                welvaNixView.disableClicks()
                mainScreenRouter.setBottomSheetPeek(state)
            }
            BottomSheetBehavior.STATE_HIDDEN ->
                mainScreenRouter.setBottomSheetPeek(state)
        }
    }

    // Maps the slide offset to the background alpha, 0 when not slid up
    private fun calculatePeekHeight(slideOffset: Float): Int =
        if (slideOffset > 0) (125 * slideOffset).roundToInt() else 0

    companion object {
        private val TAG = WelvaNixPresenter::class.java.simpleName
    }

    private fun subscribeToLatestLocationUpdateToRetrieveOperatingHoursInformation() {
        // A resume and a state change can both trigger this method, so the earlier request is
        // cancelled first to avoid two subscriptions showing results.
        locationUpdateDisposable.dispose()

        locationUpdateDisposable =
            currentLocationInteractor.getLocationUpdatesObservable()
                .take(1) // Only the first location is needed
                .flatMap { requestOperatingHours(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { showOperatingHours(it) },
                    { logLocationError(it) }
                )
        // Also registered with the base presenter's disposables, so it is cleaned up with the
        // presenter even if it is never replaced.
        addDisposable(locationUpdateDisposable)
    }

    private fun requestOperatingHours(location: Location) =
        mainScreenInteractor.observeRegions(welvaNixMapper, location)

    private fun showOperatingHours(it: WelvaNixModel) {
        // The sheet is collapsed and locked against hiding before the content is set, so the first
        // visible state is the collapsed panel.
        welvaNixView.collapseBottomSheet()
        welvaNixView.disallowHiding()
        welvaNixView.showWelvaNix(it)
    }

    private fun logLocationError(throwable: Throwable) {
        // Errors are only logged; the sheet stays in whatever state it had, and nothing retries
        // until the next trigger.
        Log.d(TAG, "Error getting location updates: ", throwable)
    }

    private fun subscribeToMainScreenLifecycle() {
        addDisposable(
            mainScreenRouter.observeLifecycle()
                .observeOn(AndroidSchedulers.mainThread())
                .filter { isMainScreenResumed(it) }
                .subscribe { onMainScreenResumed(it) }
        )
    }

    /**
     * Both conditions must hold, so resuming on any screen other than the start screen does not
     * request operating hours.
     */
    private fun isMainScreenResumed(it: MainScreenLifecycleState) =
        it == MainScreenLifecycleState.RESUMED && mainScreenRouter.isOnStartScreen()

    private fun onMainScreenResumed(it: MainScreenLifecycleState) {
        subscribeToLatestLocationUpdateToRetrieveOperatingHoursInformation()
    }

    private fun subscribeToMainScreenState() {
        addDisposable(
            mainScreenRouter.observeState()
                .map { isInitialScreenState(it) }
                .distinctUntilChanged()
                .subscribe { onInitialStateChanged(it) }
        )
    }

    private fun isInitialScreenState(it: MainScreenState) =
        it == MainScreenState.START || it == MainScreenState.SIDE_MENU

    private fun onInitialStateChanged(isInitialState: Boolean) {
        if (isInitialState) {
            subscribeToLatestLocationUpdateToRetrieveOperatingHoursInformation()
        } else {
            // Leaving START and SIDE_MENU cancels any location or region request still in
            // progress, so a late result cannot show the sheet.
            locationUpdateDisposable.dispose()
        }
    }
}
