package io.dortatia.connect.mainScreen.features.planner.plannerField.presenter

import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.mainScreen.features.planner.plannerField.view.PlannerFieldView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import javax.inject.Inject

/**
 * The focused field drives the autocomplete list: with no text it shows the default places
 * (current location, set from map, history), with text the suggestions for that text. The store
 * publishes either list to the autocomplete feature; only one request is kept running.
 */
internal class PlannerFieldPresenterImpl @Inject constructor(
    private val plannerFieldView: PlannerFieldView,
    private val mainScreenInteractor: TripPlanningStore,
    mainScreenRouter: MainScreenRouter,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(plannerFieldView, mainScreenRouter, dialogHelper), PlannerFieldPresenter {

    private var placesDisposable: Disposable = Disposables.disposed()

    override fun start() {
        super.start()
        plannerFieldView.hideIcon()
    }

    override fun resetToInitialState() {
        stopPlacesRequest()
        plannerFieldView.hideIcon()
    }

    override fun onIconClicked() {
        // Clearing the text reaches onTextChanged through the text watcher, which brings back
        // the default places.
        plannerFieldView.clearText()
    }

    override fun onFocusChanged(hasFocus: Boolean, text: String) {
        if (hasFocus) {
            showIconFor(text)
            if (text.isBlank()) observeDefaultPlaces() else searchPlaces(text)
        } else {
            plannerFieldView.hideIcon()
        }
    }

    override fun onTextChanged(text: String) {
        showIconFor(text)
        if (text.isBlank()) {
            observeDefaultPlaces()
        } else {
            searchPlaces(text)
        }
    }

    private fun showIconFor(text: String) {
        if (text.isEmpty()) plannerFieldView.hideIcon() else plannerFieldView.showIcon()
    }

    private fun observeDefaultPlaces() {
        stopPlacesRequest()
        placesDisposable = mainScreenInteractor.observeRecentPlaces()
            .subscribe({}, {})
            .also { addDisposable(it) }
    }

    // A failed search leaves the last list in place; the next keystroke searches again.
    private fun searchPlaces(text: String) {
        stopPlacesRequest()
        placesDisposable = mainScreenInteractor.searchPlaces(text)
            .subscribe({}, {})
            .also { addDisposable(it) }
    }

    private fun stopPlacesRequest() = removeDisposable(placesDisposable)
}
