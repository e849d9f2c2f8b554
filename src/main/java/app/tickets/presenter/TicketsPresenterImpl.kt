/*
 * Drives the ticket selection screen. It keeps the mapped row list from the trip planning store
 * and changes those row models in place when the user taps plus, minus or a single-select row.
 * After each change it recomputes button states and hands the whole list back to the view. start
 * subscribes to the ticket list, the passenger cap and ticket-button clicks, passing each
 * subscription to addDisposable. Click handlers get adapter positions that count the header and
 * single-select rows, so they convert them before indexing multi-select rows. confirmSelection
 * turns the current state into a tariff id to count map for the store, then tells the router to
 * save.
 */
package app.tickets.presenter

import android.content.res.Resources
import app.mainscreen.base.BaseMainScreenPresenter
import app.mainscreen.navigation.MainScreenRouter
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.data.routes.BaseTicketMapper
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.tickets.model.CategoryModel
import io.dortatia.connect.mainScreen.features.tickets.model.MultiSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.SingleSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.mainScreen.features.tickets.view.TicketsView
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import javax.inject.Inject

class TicketsPresenterImpl @Inject constructor(private val ticketsView: TicketsView,
                           private val mainScreenInteractor: TripPlanningStore,
                           private val mainScreenRouter: MainScreenRouter,
                           private val resources: Resources,
                           private val ticketModelMapper: BaseTicketMapper<List<TicketModel>>,
                           dialogHelper: DialogManager)
    : BaseMainScreenPresenter(ticketsView, mainScreenRouter, dialogHelper), TicketsPresenter {

    /**
     * This is the mapper's list with the header included, so a raw adapter position indexes it
     * directly; its models are mutated in place and the list is re-sent to the view after each
     * change.
     */
    private var ticketModels = listOf<TicketModel>()
    /**
     * This default cap of 3 applies until observeMaximumPassengers emits, and it is restored on
     * reset.
     */
    private var maximumNumberOfPassengers = 3

    companion object {
        /**
         * Floor that canDecrease applies to the overall, per-category and per-row counts.
         */
        private const val MINIMUM_NUMBER_OF_PASSENGERS = 0
    }

    override fun resetToInitialState() {
        ticketModels = listOf()
        maximumNumberOfPassengers = 3 // Reset to default value
        ticketsView.showTicketModels(ticketModels) // Reset ticket list
    }

    /**
     * Each subscription's disposable is passed to addDisposable.
     */
    override fun start() {
        super.start()
        observeTickets()
        observeMaximumPassengers()
        observeTicketButtonClicks()
    }

    /**
     * The count changes before announceTicketChange runs, so the spoken text, refreshed by
     * updateAccessibilityTexts, already describes the new count.
     */
    override fun onMinusPassengerClicked(adapterPosition: Int) {
        val ticketCategoryPosition = multiSelectIndex(adapterPosition)
        val ticketModel = multiSelectTickets()[ticketCategoryPosition]
        decrementPassengers(ticketModel)
        updateTicketButtons()
        announceTicketChange(adapterPosition)
    }

    private fun decrementPassengers(viewModelToUpdate: MultiSelectTicketModel) {
        // No floor is checked here; the count is held at 0 by updateTicketButtons disabling minus
        // when canDecrease is false.
        viewModelToUpdate.numberSelected = viewModelToUpdate.numberSelected.dec()
        updateAccessibilityTexts(viewModelToUpdate)
    }

    override fun onPlusPassengerClicked(adapterPosition: Int) {
        val ticketCategoryPosition = multiSelectIndex(adapterPosition)
        val ticketModel = multiSelectTickets()[ticketCategoryPosition]
        incrementPassengers(ticketModel)
        updateTicketButtons()
        announceTicketChange(adapterPosition)
    }

    private fun incrementPassengers(viewModelToUpdate: MultiSelectTicketModel) {
        // No cap is checked here; canIncrease in updateTicketButtons turns plus off once the
        // overall cap or the category maximum is reached.
        viewModelToUpdate.numberSelected = viewModelToUpdate.numberSelected.inc()
        updateAccessibilityTexts(viewModelToUpdate)
    }

    // Make necessary change to adapter position based on the number of single select tickets
    // because they are part of ticketModels but not part of multiSelectTickets()
    private fun multiSelectIndex(adapterPosition: Int): Int {
        // With the header at 0 and two single-select rows at 1 and 2, adapter position 3 gives 3 -
        // 2 - 1 = 0, the first multi-select row. With no single-select rows the mapper adds no
        // header, and the position is used as is.
        return if (singleSelectTickets().isNotEmpty())
            adapterPosition - singleSelectTickets().size - 1
        else
            adapterPosition
    }

    override fun confirmSelection() {
        // A selected single-select row counts as 1, and unselected ones are left out. Every
        // multi-select row is written, even with 0. If ids repeat, the later write wins, so a
        // multi-select entry overrides a single-select one.
        val selectedTickets: HashMap<String, Int> = HashMap()

        for (ticketModel: SingleSelectTicketModel in singleSelectTickets()) {
            if (ticketModel.isSelected) selectedTickets[ticketModel.tariffId] = 1
        }

        for (ticketModel: MultiSelectTicketModel in multiSelectTickets()) {
            selectedTickets[ticketModel.tariffId] = ticketModel.numberSelected
        }
        mainScreenInteractor.setSeatCounts(selectedTickets)
        mainScreenRouter.onSaveTicketsClicked()
    }

    /**
     * Every single-select row is cleared before the tapped one is set, so at most one stays
     * selected.
     */
    override fun onSingleSelectClicked(adapterPosition: Int) {
        for (ticketModel in singleSelectTickets()) {
            setSingleSelectState(ticketModel, false)
        }

        // Position 1, the first row after the header, maps to index 0.
        val ticketModel = singleSelectTickets()[adapterPosition - 1] // Because there is always the header first

        // Highlight the single selected ticket
        setSingleSelectState(ticketModel, true)

        // The chosen tariff's id is what gets passed to setPrimaryTariffId.
        mainScreenInteractor.setPrimaryTariffId(ticketModel.tariffId)

        // Then update other view models to enable/disable +/- buttons
        updateTicketButtons()
        announceTicketChange(adapterPosition)
    }

    private fun announceTicketChange(adapterPosition: Int) {
        // The raw adapter position is used on the full list with the header, so it reaches the
        // same row the handler just changed.
        val ticketModel = ticketModels[adapterPosition]
        val announcementMessage = ticketModel.accessibilityAnnouncement
        ticketsView.announceAccessibility(announcementMessage)
    }

    private fun setSingleSelectState(ticketModelToUpdate: SingleSelectTicketModel, isModelSelected: Boolean) {
        ticketModelToUpdate.isSelected = isModelSelected
        // The labels are read on each call and match the ones the mapper gives a new row.
        val selectedTariffString = resources.getString(R.string.tariff_selection_selected)
        val notSelectedTariffString = resources.getString(R.string.tariff_selection_not_selected)
        ticketModelToUpdate.checkButtonContentDescription =
                if (!ticketModelToUpdate.isSelected) notSelectedTariffString else selectedTariffString
    }

    private fun updateTicketButtons() {
        // Confirm is enabled as soon as one passenger is counted, a selected single-select row
        // included.
        ticketsView.setConfirmEnabled(totalSelectedPassengers() != 0)
        for (ticket: MultiSelectTicketModel in multiSelectTickets()) {
            ticket.minusButtonEnabled = canDecrease(ticket)
            ticket.plusButtonEnabled = canIncrease(ticket)
        }
        // The whole list is re-sent even when only one row changed.
        ticketsView.showTicketModels(ticketModels)
    }

    private fun canIncrease(ticket: MultiSelectTicketModel): Boolean {
        val numberOfPassengersWithinSameCategory = countPassengersInCategory(ticket.category)

        // With a cap of 3 and a total of 2, a category already holding 2 of its maximum 2 keeps
        // plus off, although the overall cap allows one more.
        return totalSelectedPassengers() < maximumNumberOfPassengers && numberOfPassengersWithinSameCategory < ticket.category.maximumPassengers
    }

    private fun canDecrease(ticket: MultiSelectTicketModel): Boolean {
        val numberOfPassengersWithinSameCategory = countPassengersInCategory(ticket.category)
        // All three counts must be above 0, so minus stays off for a row at 0 even when other rows
        // in its category have passengers.
        return totalSelectedPassengers() > MINIMUM_NUMBER_OF_PASSENGERS
                && numberOfPassengersWithinSameCategory > MINIMUM_NUMBER_OF_PASSENGERS
                && ticket.numberSelected > MINIMUM_NUMBER_OF_PASSENGERS
    }

    private fun countPassengersInCategory(category: CategoryModel): Int {
        // Rows sharing a category id share its maximumPassengers, so adding to one row can turn
        // plus off on its siblings.
        return multiSelectTickets()
                .filter { it.category.id == category.id }
                .sumBy { it.numberSelected }
    }

    private fun totalSelectedPassengers(): Int {
        // Each selected single-select row counts as one passenger toward
        // maximumNumberOfPassengers.
        return (multiSelectTickets().sumBy { it.numberSelected }) +
            singleSelectTickets().filter { it.isSelected }.size
    }

    /**
     * The list is rebuilt from ticketModels on every call, in display order, so its indices follow
     * the adapter order of these rows.
     */
    private fun singleSelectTickets(): List<SingleSelectTicketModel> {
        val singleSelects: MutableList<SingleSelectTicketModel> = mutableListOf()

        for (viewModel: TicketModel in ticketModels) {
            if (viewModel is SingleSelectTicketModel) {
                singleSelects.add(viewModel)
            }
        }

        return singleSelects
    }

    /**
     * The list is rebuilt on every call in display order; multiSelectIndex relies on this to map
     * adapter positions onto it.
     */
    private fun multiSelectTickets(): List<MultiSelectTicketModel> {
        val multiSelects: MutableList<MultiSelectTicketModel> = mutableListOf()

        for (viewModel: TicketModel in ticketModels) {
            if (viewModel is MultiSelectTicketModel) {
                multiSelects.add(viewModel)
            }
        }

        return multiSelects
    }

    private fun updateAccessibilityTexts(viewModelToUpdate: MultiSelectTicketModel) {
        // This is the same choice the mapper makes: exactly 1 takes the plain string, and any
        // other count takes the plural with the count as quantity and argument.
        val numberOfPassengerAccessibilityText =
                if (viewModelToUpdate.numberSelected == 1)
                    R.string.one_passenger_content_description
                else
                    R.plurals.numberOfPassengers

        val numberOfPassengersContentDescription = if (viewModelToUpdate.numberSelected == 1) {
            resources.getString(numberOfPassengerAccessibilityText)
        } else {
            // Otherwise use the plural variant of the passengers string.
            resources.getQuantityString(numberOfPassengerAccessibilityText, viewModelToUpdate.numberSelected, viewModelToUpdate.numberSelected)
        }
        viewModelToUpdate.accessibilityAnnouncement = resources.getString(R.string.number_of_passengers_changed, numberOfPassengersContentDescription)
        viewModelToUpdate.numberOfTicketsContentDescription = resources.getString(R.string.number_of_passengers_selected, numberOfPassengersContentDescription)
    }

    private fun observeMaximumPassengers() {
        val disposable: Disposable = mainScreenInteractor.observeMaximumPassengers()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { maxPassengers ->
                    maximumNumberOfPassengers = maxPassengers
                    // Before any tickets arrive only the cap is stored; the next ticket emission
                    // applies it through updateTicketButtons.
                    if (ticketModels.isNotEmpty()) updateTicketButtons()
                }
        addDisposable(disposable)
    }

    private fun observeTickets() {
        val disposable : Disposable = mainScreenInteractor.observeTickets(ticketModelMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { tickets ->
                    this.ticketModels = tickets
                    // This also runs for an empty list, so confirm is disabled and the empty list
                    // still reaches showTicketModels; showTickets is called only when rows exist.
                    updateTicketButtons()
                    if (ticketModels.isNotEmpty()) ticketsView.showTickets()
                }
        addDisposable(disposable)
    }

    private fun observeTicketButtonClicks() {
        val disposable : Disposable = mainScreenRouter.observeTicketButtonClick()
                .subscribe {
                    // close the ticket recycler view when tickets button is clicked
                    ticketsView.hideTickets()
                }
        addDisposable(disposable)
    }

    override fun navigateToMainScreen() {
        mainScreenRouter.notifyBackActionPerformed()
    }

}
