/*
 * Drives the planner's origin and destination text fields from router, trip-store and
 * current-location streams, and turns the view's field and button events into store and router
 * calls. start makes every subscription. Most handlers read the store's selection type through
 * isChoosingOrigin to pick a field, so the type set in onOriginFieldSelected or
 * onDestinationFieldSelected decides where later places, addresses, focus and loading indicators
 * go. Text written by the presenter is usually wrapped between disableTextWatchers and
 * enableTextWatchers. The comingFromStart flag is shared: the state handler writes it and the
 * current-location filter reads it.
 */
package app.planner.presenter

import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.mainscreen.navigation.MainScreenState
import app.search.presenter.CurrentLocationSource
import app.search.presenter.PlaceSelectionType
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.getDisplayName
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.planner.view.PlannerView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Keeps the planner's origin and destination fields in step with router and store streams. Each
 * subscription is registered through addDisposable from start.
 */
class PlannerPresenterImpl @Inject constructor(
    private val plannerView: PlannerView,
    private val mainScreenInteractor: TripPlanningStore,
    private val mainScreenRouter: MainScreenRouter,
    private val defaultPlacesInteractor: CurrentLocationSource,
    private val plannerFieldMapper: BasePlaceMapper<String>,
    dialogHelper: DialogManager
) : PlannerPresenter, BaseMainScreenPresenter(plannerView, mainScreenRouter, dialogHelper) {

    /**
     * True only after an AUTOCOMPLETE state arrives while the router reports the start screen.
     * Every state emission clears it first.
     */
    private var comingFromStart = false

    private fun subscribeAutocompleteArrowClicks() {
        // The emitted text goes straight into whichever field the store is choosing. This handler
        // does not switch the text watchers off around the update.
        addDisposable(
            mainScreenRouter.observeAutocompleteArrowClick()
                .subscribe {
                    // The store's selection type chooses the field here, while some other
                    // handlers ask the router.
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        plannerView.updateOriginText(it)
                    } else {
                        plannerView.updateDestinationText(it)
                    }
                }
        )
    }

    private fun subscribeAutomaticSearchData() {
        // Both fields are overwritten at once from the search's from and to places. When
        // getDisplayName returns null, the field is set to an empty string, so a place without a
        // name clears its field instead of keeping older text.
        addDisposable(
            mainScreenRouter.observeAutomaticSearch()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    plannerView.disableTextWatchers()
                    plannerView.updateOriginText(it.from.getDisplayName() ?: "")
                    plannerView.updateDestinationText(it.to.getDisplayName() ?: "")
                    plannerView.enableTextWatchers()
                }
        )
    }

    private fun subscribePlannerCanceledEditing() {
        // Only the field being chosen is restored. It is rewritten with the place the store
        // already holds, formatted by plannerFieldMapper, which overwrites whatever text the field
        // showed.
        addDisposable(
            mainScreenRouter.observePlannerCanceledEditing()
                .subscribe {
                    plannerView.disableTextWatchers()
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        plannerView.updateOriginText(mainScreenInteractor.getOrigin(plannerFieldMapper))
                    } else {
                        plannerView.updateDestinationText(mainScreenInteractor.getDestination(plannerFieldMapper))
                    }
                    plannerView.enableTextWatchers()
                }
        )
    }

    private fun subscribeCurrentLocationPlace() {
        // The emitted place is ignored; an emission that passes the filter only resets the store's
        // search. Because && binds tighter than ||, the filter reads as start screen OR
        // (comingFromStart AND choosing destination). For example, off the start screen with
        // comingFromStart true and destination selected, the emission passes; with origin
        // selected, it is dropped.
        addDisposable(
            defaultPlacesInteractor
                .observeCurrentLocation(plannerFieldMapper)
                .filter { mainScreenRouter.isOnStartScreen() || comingFromStart && !mainScreenInteractor.isChoosingOrigin() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    mainScreenInteractor.resetSearch()
                }
        )
    }

    private fun subscribeMainScreenState() {
        addDisposable(
            mainScreenRouter
                .observeState()
                .subscribe { mainScreenState ->
                    comingFromStart = false
                    // Only START, AUTOCOMPLETE and RESULTS change anything. The back button shows
                    // the close icon in AUTOCOMPLETE and the back icon in RESULTS, and START
                    // leaves it as it was.
                    when (mainScreenState) {
                        MainScreenState.START -> enablePlannerFields()
                        MainScreenState.AUTOCOMPLETE -> {
                            if (mainScreenRouter.isOnStartScreen()) {
                                // This flag is set before refresh is called.
                                // subscribeCurrentLocationPlace reads it in its filter.
                                comingFromStart = true
                            }
                            defaultPlacesInteractor.refresh()
                            plannerView.updateBackButton(R.drawable.icon_close_light, R.string.close)
                        }
                        MainScreenState.RESULTS -> {
                            plannerView.updateBackButton(R.drawable.icon_back_light, R.string.back)
                            // Any loading spinner left over from reverse geocoding is hidden
                            // before focus and hints are cleared.
                            resetPlannerFieldsLoadingState()
                            enablePlannerFields()
                        }
                        else -> {
                            // other states leave the planner unchanged
                        }
                    }
                }
        )
    }

    private fun subscribeUserStartedMovingMap() {
        addDisposable(
            mainScreenRouter.observeUserStartedMovingMap()
                .subscribe {
                    // Focus is dropped first. Then the selected field swaps its loading spinner
                    // for the loading hint, and the other field is disabled. enablePlannerFields
                    // and the update methods hide these hints again.
                    plannerView.clearFieldsFocus()
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        plannerView.showOriginLoadingHint()
                        plannerView.hideOriginLoading()
                        plannerView.disableDestinationField()
                    } else {
                        plannerView.showDestinationLoadingHint()
                        plannerView.hideDestinationLoading()
                        plannerView.disableOriginField()
                    }
                }
        )
    }

    /**
     * Only runs while the router reports the start screen.
     */
    private fun subscribeWelvaNixCardState() {
        // The emitted value is compared with the two companion constants only. Any other value
        // falls through the when and changes nothing.
        addDisposable(
            mainScreenRouter.observeWelvaNixCardState()
                .filter { mainScreenRouter.isOnStartScreen() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    when (state) {
                        OPERATIONAL_HOURS_CARD_COLLAPSED -> plannerView.animatePlannerAboveCollapsedWelvaNixCard()
                        OPERATIONAL_HOURS_CARD_HIDDEN -> plannerView.animatePlannerAboveHiddenWelvaNixCard()
                    }
                }
        )
    }

    private fun subscribeOriginSetAsCurrentLocation() {
        addDisposable(
            mainScreenInteractor.observeOriginSetAsCurrentLocation(plannerFieldMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    plannerView.disableTextWatchers()
                    // The origin field is written no matter which field the store is choosing.
                    plannerView.updateOriginText(it)
                    if (mainScreenRouter.isOnStartScreen()) {
                        // Field visibility is only recomputed on the start screen.
                        handlePlannerFieldsVisibilities()
                    }
                    plannerView.enableTextWatchers()
                }
        )
    }

    private fun subscribePlaceChanged() {
        addDisposable(
            mainScreenInteractor.observePickedPlace(plannerFieldMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The store's selection type decides which field gets the place. Watchers
                    // stay off for the update.
                    plannerView.disableTextWatchers()
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        // updateOrigin and updateDestination also hide the field's loading hint
                        // and then either tell the router to search or move focus to a field.
                        updateOrigin(it)
                    } else {
                        updateDestination(it)
                    }
                    plannerView.enableTextWatchers()
                }
        )
    }

    private fun subscribeReverseGeoCodePlaceChanged() {
        addDisposable(
            mainScreenRouter.observeAddress()
                .subscribe {
                    // The geocoded address fills the selected field. selectStart…Text then acts on
                    // that same field.
                    plannerView.disableTextWatchers()
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        plannerView.updateOriginText(it)
                        plannerView.selectStartOriginText()
                    } else {
                        plannerView.updateDestinationText(it)
                        plannerView.selectStartDestinationText()
                    }
                    plannerView.enableTextWatchers()
                }
        )
    }

    private fun subscribeReverseGeoCodingFinished() {
        addDisposable(
            mainScreenRouter.observeReverseGeoCodingFinished()
                .subscribe {
                    // All loading indicators are hidden here, for both fields and the general
                    // loading state, whichever field started the geocoding.
                    resetPlannerFieldsLoadingState()
                }
        )
    }

    private fun subscribeReverseGeoCodingStarted() {
        addDisposable(
            mainScreenRouter.observeReverseGeoCodingStarted()
                .subscribe {
                    // This pairs with the finished handler above: the spinner goes on the field
                    // chosen at start time, and resetPlannerFieldsLoadingState later clears both.
                    if (mainScreenInteractor.isChoosingOrigin()) {
                        plannerView.showOriginLoading()
                    } else {
                        plannerView.showDestinationLoading()
                    }
                }
        )
    }

    private fun updateDestination(it: String) {
        plannerView.updateDestinationText(it)
        // This hint is the one shown by subscribeUserStartedMovingMap for the destination field.
        plannerView.hideDestinationLoadingHint()
        // With both places present the planner is ready to search and focus stays put.
        // Otherwise focus moves to the origin field.
        if (mainScreenInteractor.hasDestination()) {
            mainScreenRouter.notifyPlannerReadyToSearch()
        } else {
            plannerView.focusOriginField()
        }
    }

    private fun updateOrigin(it: String) {
        plannerView.updateOriginText(it)
        // This hint is the one shown by subscribeUserStartedMovingMap for the origin field.
        plannerView.hideOriginLoadingHint()
        // With both places present the planner is ready to search. Otherwise focus moves on to
        // the destination field.
        if (mainScreenInteractor.hasDestination()) {
            mainScreenRouter.notifyPlannerReadyToSearch()
        } else {
            plannerView.focusDestinationField()
        }
    }

    private fun enablePlannerFields() {
        // Both hints are hidden whichever field showed one. Used for the START and RESULTS states.
        plannerView.clearFieldsFocus()
        plannerView.hideDestinationLoadingHint()
        plannerView.hideOriginLoadingHint()
    }

    private fun focusOnSelectedPlannerField() {
        // The field is chosen from the store's selection type, not from the view's current focus.
        if (mainScreenInteractor.isChoosingOrigin()) {
            plannerView.focusOriginField()
        } else {
            plannerView.focusDestinationField()
        }
    }

    private fun handlePlannerFieldsVisibilities() {
        // Both fields are shown once the store has an origin; before that only the destination
        // field is offered.
        if (mainScreenInteractor.hasOrigin()) {
            // When the store has an origin, both fields are shown. Without an origin, the origin
            // field is hidden.
            plannerView.showOriginField()
            plannerView.showDestinationField()
        } else {
            plannerView.showDestinationField()
            plannerView.hideOriginField()
        }
    }

    private fun resetPlannerFields() {
        resetPlannerFieldsLoadingState()
        // Loading indicators go first, then both fields are emptied with the watchers off.
        // resetToInitialState is the only caller.
        plannerView.disableTextWatchers()
        plannerView.updateDestinationText("")
        plannerView.updateOriginText("")
        plannerView.enableTextWatchers()
    }

    private fun resetPlannerFieldsLoadingState() {
        // Shared by field selection, the RESULTS state, the end of reverse geocoding and the
        // reset, so every loading indicator ends up hidden after any of them.
        plannerView.hideLoadingState()
        plannerView.hideOriginLoading()
        plannerView.hideDestinationLoading()
    }

    /**
     * Both fields are editable while places are chosen and on the results.
     */
    private fun showAutocompletePlannerFields() {
        // Unlike handlePlannerFieldsVisibilities, this shows both fields without checking the
        // store for an origin.
        plannerView.showOriginField()
        plannerView.showDestinationField()
    }

    private fun subscribeAdjustSearchClicks() {
        addDisposable(
            mainScreenRouter
                .observeAdjustSearchClick()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Focus moves first, then the router opens the autocomplete screen.
                    focusOnSelectedPlannerField()
                    // The router is told only after focus has moved, the same order as in
                    // onOriginFieldSelected and onDestinationFieldSelected.
                    mainScreenRouter.onPlannerFieldClicked()
                }
        )
    }

    override fun syncPlannerState() {
        // The branch depends on the router's currentState when the call is made. States other than
        // START, AUTOCOMPLETE and RESULTS are ignored.
        when (mainScreenRouter.currentState) {
            // The search is reset before visibility is worked out from whether the store has
            // an origin.
            MainScreenState.START -> {
                mainScreenInteractor.resetSearch()
                handlePlannerFieldsVisibilities()
            }
            MainScreenState.AUTOCOMPLETE, MainScreenState.RESULTS -> {
                showAutocompletePlannerFields()
            }
            else -> {
                // other states leave the planner unchanged
            }
        }
    }

    override fun onOriginFieldSelected() {
        resetPlannerFieldsLoadingState()
        // The selection type must be set before the router is notified. Every later handler that
        // calls isChoosingOrigin, such as picked places, geocoded addresses and loading spinners,
        // then targets the origin field.
        mainScreenInteractor.setSelectionType(PlaceSelectionType.ORIGIN)
        mainScreenInteractor.renewAutocompleteSession()
        // Focus only moves when the router is not on the start screen. Autocomplete opens either
        // way.
        if (!mainScreenRouter.isOnStartScreen()) {
            plannerView.focusOriginField()
        }
        mainScreenRouter.onPlannerFieldClicked()
    }

    override fun resetToInitialState() {
        // Only the view is reset: loading state and both field texts. The store's search is left
        // alone.
        resetPlannerFields()
    }

    override fun onDestinationFieldSelected() {
        resetPlannerFieldsLoadingState()
        // The selection type is set first, so handlers that call isChoosingOrigin afterward target
        // the destination field.
        mainScreenInteractor.setSelectionType(PlaceSelectionType.DESTINATION)
        mainScreenInteractor.renewAutocompleteSession()
        // Focus only moves when the router is not on the start screen. Autocomplete opens either
        // way.
        if (!mainScreenRouter.isOnStartScreen()) {
            plannerView.focusDestinationField()
        }
        mainScreenRouter.onPlannerFieldClicked()
    }

    override fun onPlannerClicked() {
        // Only the destination field is disabled on a click.
        plannerView.disableDestinationField()
    }

    override fun start() {
        // The base start runs before any subscription is made. Until this method is called, none
        // of the stream handlers above react.
        super.start()
        subscribeMainScreenState()
        subscribePlaceChanged()
        subscribePlannerCanceledEditing()
        subscribeAutocompleteArrowClicks()
        subscribeUserStartedMovingMap()
        subscribeReverseGeoCodingStarted()
        subscribeReverseGeoCodingFinished()
        subscribeReverseGeoCodePlaceChanged()
        subscribeCurrentLocationPlace()
        subscribeOriginSetAsCurrentLocation()
        subscribeAdjustSearchClicks()
        subscribeWelvaNixCardState()
        subscribeAutomaticSearchData()
    }

    override fun onFocusRequested() {
        // The focused field follows the store's selection type, so it matches the last field
        // selected.
        focusOnSelectedPlannerField()
    }

    override fun onPlannerHidden() {
        // Only the origin field is disabled when the planner is hidden.
        plannerView.disableOriginField()
    }

    override fun onBackPressed() {
        // The presenter only notifies the router of the back action. It changes no field or store
        // state itself.
        mainScreenRouter.notifyBackActionPerformed()
    }

    private companion object {
        // bottom sheet states of the operational hours card
        const val OPERATIONAL_HOURS_CARD_COLLAPSED = 4
        /**
         * These values are matched against observeWelvaNixCardState emissions in
         * subscribeWelvaNixCardState.
         */
        const val OPERATIONAL_HOURS_CARD_HIDDEN = 5
    }
}
