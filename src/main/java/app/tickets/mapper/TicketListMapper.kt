/*
 * Turns a tariffs wrapper into the flat list of rows the ticket screen shows, one model per
 * available tariff. Each tariff's selected passenger count is looked up in the selected tariffs.
 * Its category then decides the row kind: a category allowing exactly one passenger becomes a
 * single-select row, and any other becomes a counter row carrying the category limits. The rows
 * are sorted by type order. When any single-select row exists, a header is put in front and the
 * last single-select row is retyped as the last one. TicketsPresenterImpl indexes into this list
 * by adapter position, so that layout matters.
 */
package app.tickets.mapper

import android.content.res.Resources
import io.dortatia.connect.data.routes.BaseTicketMapper
import io.dortatia.connect.data.routes.TariffsWrapper
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.tickets.model.CategoryModel
import io.dortatia.connect.mainScreen.features.tickets.model.MultiSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.SingleSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketHeaderModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketTypeEnum

/**
 * Every label and accessibility text comes from Resources, so the output follows the current
 * locale.
 */
class TicketListMapper(private val resources: Resources) : BaseTicketMapper<List<TicketModel>> {



    override fun mapDataModelToViewModel(dataModel: TariffsWrapper): List<TicketModel> {
        val models = mutableListOf<TicketModel>()

        // The passenger count is taken from the last matching selected entry, so duplicates
        // resolve to the later one. The category lookup uses first, which throws
        // NoSuchElementException when no category has the tariff's categoryId. isSelected is true
        // only for a count of exactly 1, so a count of 2 leaves a single-select row unchecked.
        dataModel.availableTariffs.forEach { tariff ->

            // Passenger count of the last selected tariff matching this tariff, 0 if none
            val selectedPassengerCount = dataModel.selectedTariffs
                    .filter { it.id == tariff.id }
                    .map { it.passengerCount }
                    .lastOrNull() ?: 0

            // Find the corresponding tariffCategory
            val category = dataModel.tariffCategories.first {  it.id == tariff.categoryId }

            // Get other properties required by the view model
            val isSelected = selectedPassengerCount == 1
            val selectedTariffString = resources.getString(R.string.tariff_selection_selected)
            val notSelectedTariffString = resources.getString(R.string.tariff_selection_not_selected)

            // Create view model for adapter
            val ticketModel: TicketModel

            // Only a category whose minimum and maximum are both 1 gives a single-select row; a
            // 0..1 or 1..4 category gets a counter row.
            if (category.minimumPassengers == 1 && category.maximumPassengers == 1) {
                ticketModel = SingleSelectTicketModel(
                        id = tariff.id.hashCode().toLong(),
                        title = tariff.name ?: "",
                        accessibilityAnnouncement = resources.getString(R.string.tariff_selection_change),
                        checkButtonContentDescription =
                            if (!isSelected) notSelectedTariffString else selectedTariffString,
                        subtitle = tariff.description ?: "",
                        disclaimer = tariff.disclaimer ?: "",
                        isSelected = isSelected,
                        tariffId = tariff.id,
                        accessibilityActionResId = R.string.tariff_selection_action
                )
            } else {
                val categoryModel = CategoryModel(category.id, category.minimumPassengers, category.maximumPassengers)
                val numberOfPassengerAccessibilityText =
                        if (selectedPassengerCount == 1)
                            R.string.one_passenger_content_description
                        else
                            R.plurals.numberOfPassengers

                // A count of exactly 1 uses the plain string. Any other count, 0 included, goes
                // through the plural resource with the count as both quantity and format argument,
                // so 3 gives getQuantityString(numberOfPassengers, 3, 3).
                val numberOfPassengersContentDescription: String = if (selectedPassengerCount == 1) {
                    resources.getString(numberOfPassengerAccessibilityText)
                } else {
                    resources.getQuantityString(numberOfPassengerAccessibilityText, selectedPassengerCount, selectedPassengerCount)
                }

                // The "selected" text becomes the row's count description and the "changed" text
                // its announcement; the presenter's updateAccessibilityTexts builds the same pair
                // after each plus or minus.
                val onIncreaseAccessibilityText = resources.getString(R.string.number_of_passengers_selected, numberOfPassengersContentDescription)
                val onDecreaseAccessibilityText = resources.getString(R.string.number_of_passengers_changed,  numberOfPassengersContentDescription)

                // Minus is enabled only when at least one passenger is selected. The presenter
                // sets plusButtonEnabled later in updateTicketButtons.
                ticketModel = MultiSelectTicketModel(id = tariff.id.hashCode().toLong(),
                        title = tariff.name ?: "",
                        accessibilityAnnouncement = onDecreaseAccessibilityText,
                        numberOfTicketsContentDescription = onIncreaseAccessibilityText,
                        subtitle = tariff.description ?: "",
                        disclaimer = tariff.disclaimer ?: "",
                        numberSelected = selectedPassengerCount,
                        tariffId = tariff.id,
                        category = categoryModel,
                        minusButtonEnabled = selectedPassengerCount >= 1)
            }

            models.add(ticketModel)
        }

        // The sort is stable, so rows of equal type keep their tariff order.
        if (models.size > 1) {
            models.sortWith(TicketOrderComparator())
        }

        // The header is inserted after sorting, so it sits at index 0 whatever its type order; the
        // presenter's click handlers subtract this one slot from adapter positions.
        if (models.any { it is SingleSelectTicketModel }) {
            val headerTitle = resources.getString(R.string.primary_tariffs_header)
            models.add(0, TicketHeaderModel(id = 42L, title = headerTitle))

            // If no row has type SINGLE_SELECT, the list is returned without a last-row mark.
            val lastSingleSelectTicket: TicketModel = models.findLast { it.type == TicketTypeEnum.SINGLE_SELECT } ?: return models
            lastSingleSelectTicket.type = TicketTypeEnum.SINGLE_SELECT_LAST
        }

        return  models
    }

}
