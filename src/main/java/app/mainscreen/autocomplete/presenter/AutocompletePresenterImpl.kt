/*
 * Drives the autocomplete bottom sheet on the main screen. On start it subscribes to the place
 * list from TripPlanningStore, mapped to AutocompleteModel items, and caches that list so
 * positions reported by the view index the same items that are shown. Router events expand the
 * sheet when the planner field is clicked and hide it when the map starts moving. Item clicks
 * branch on place type: request location permission, collapse the sheet to pick from the map, or
 * select the place, fetching its details first when it has none.
 */
package app.mainscreen.autocomplete.presenter

import app.core.common.analytics.AnalyticsSender
import app.errors.mapper.ErrorMapper
import app.location.LocationSettingsManager
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.dortatia.connect.data.autocomplete.BasePlaceListMapper
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel
import io.dortatia.connect.mainScreen.features.autocomplete.view.AutocompleteView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class AutocompletePresenterImpl @Inject constructor(
    private val autocompleteView: AutocompleteView,
    private val mainScreenRouter: MainScreenRouter,
    private val mainScreenInteractor: TripPlanningStore,
    private val autocompleteModelMapper: BasePlaceListMapper<List<AutocompleteModel>>,
    private val locationSettingsManager: LocationSettingsManager,
    private val errorMapper: ErrorMapper,
    private val analyticsSender: AnalyticsSender,
    private val dialogHelper: DialogManager
) : BaseMainScreenPresenter(autocompleteView, mainScreenRouter, dialogHelper), AutocompletePresenter {

    /**
     * Last list pushed to the view. Every position-based handler reads from it, so it is always
     * replaced together with the view's items.
     */
    private var autocompleteModelList = listOf<AutocompleteModel>()

    /**
     * Empties both the cache and the view, so onItemClicked ignores any click that arrives
     * afterwards because it finds no model.
     */
    override fun resetToInitialState() {
        autocompleteModelList = listOf()
        autocompleteView.setAutocompleteItems(autocompleteModelList)
    }

    /**
     * super.start runs first. The three subscriptions that follow do not depend on each other.
     */
    override fun start() {
        super.start()
        observeAutocompleteList()
        observePlannerFieldClicks()
        observeMapMovement()
    }

    /**
     * Both the cache and the view are updated on the main thread, so a click handled there sees
     * the list that is shown.
     */
    private fun observeAutocompleteList() = mainScreenInteractor.observePlaceList(autocompleteModelMapper)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {
            autocompleteModelList = it
            autocompleteView.setAutocompleteItems(autocompleteModelList)
        }
        .addDisposable()

    private fun observePlannerFieldClicks() = mainScreenRouter.observePlannerFieldClick()
        .subscribe { autocompleteView.expandBottomSheet() }
        .addDisposable()

    private fun observeMapMovement() = mainScreenRouter.observeUserStartedMovingMap()
        .subscribe { autocompleteView.hideBottomSheet() }
        .addDisposable()

    /**
     * Dragging hides the keyboard and switches to suggestion handlers. Only the fully expanded
     * sheet gets item handlers; every other state falls back to suggestion handlers.
     */
    override fun onBottomSheetStateChanged(state: Int) {
        when (state) {
            BottomSheetBehavior.STATE_DRAGGING -> autocompleteView.apply {
                hideKeyboard()
                setUpSuggestionHandlers()
            }
            BottomSheetBehavior.STATE_EXPANDED -> autocompleteView.setUpItemHandlers()
            else -> autocompleteView.setUpSuggestionHandlers()
        }
    }

    override fun onItemClicked(position: Int) {
        // A stale or out-of-range position gives null, and the click is dropped.
        val model = autocompleteModelList.getOrNull(position) ?: return
        when (model.type) {
            PlaceType.CURRENT_LOCATION_NO_PERMISSION -> locationSettingsManager.requestLocationPermission()
            PlaceType.SET_FROM_MAP -> autocompleteView.collapseBottomSheet()
            PlaceType.HISTORY,
            PlaceType.CURRENT_LOCATION,
            PlaceType.NORMAL -> {
                analyticsSender.logAutocompleteItemClick()
                val hasDetails = model.hasDetails
                // A place that already has details goes straight to selectListedPlace at that
                // position.
                // Otherwise the keyboard is hidden and the details are fetched first.
                if (hasDetails) mainScreenInteractor.selectListedPlace(position) else {
                    autocompleteView.hideKeyboard()
                    requestPlaceDetails(position)
                }
            }
            // The loading placeholder has nothing to select yet.
            PlaceType.CURRENT_LOCATION_LOADING -> Unit
        }
    }

    /**
     * Shows a dialog while the details for this position load and dismisses it on success or on
     * error. On error the mapped error goes to processError with a retry that calls this method
     * again for the same position, which adds a new subscription each time.
     */
    private fun requestPlaceDetails(position: Int) {
        dialogHelper.showInfoDialog()
        mainScreenInteractor.observePlaceDetails(position)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                dialogHelper.dismissDialog()
            }, {
                dialogHelper.dismissDialog()
                processError(errorMapper.map(it)) { requestPlaceDetails(position) }
            })
            .addDisposable()
    }

    override fun onSuggestionSelected(position: Int) {
        // The title gets a trailing space before it goes to the router, so the title Main Street
        // becomes "Main Street ".
        val text = "${autocompleteModelList[position].title} "
        mainScreenRouter.onAutocompleteArrowClicked(text)
    }

    override fun onSearchCleared() {
        autocompleteView.hideKeyboard()
    }

    override fun expandBottomSheet() {
        autocompleteView.expandBottomSheet()
    }
}
