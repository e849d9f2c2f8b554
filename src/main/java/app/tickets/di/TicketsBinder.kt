/*
 * Declares one bind operation that accepts a TicketsLayout instance.
 */
package app.tickets.di

import io.dortatia.connect.mainScreen.features.tickets.view.TicketsLayout

interface TicketsBinder {
    fun bind(layout: TicketsLayout)
}
