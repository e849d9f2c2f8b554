package io.dortatia.connect.mainScreen.features.tickets.view

import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

/**
 * Implemented by TicketsLayout; the presenter pushes the whole row list on every change.
 */
interface TicketsView : MainScreenViewMixin {
    fun showTicketModels(ticketModels: List<TicketModel>)
    fun showTickets()
    fun hideTickets()
    fun setConfirmEnabled(isEnabled: Boolean)
    fun announceAccessibility(selectionTitle: String)
}
