/*
 * Ticket-screen actions the view calls: plus, minus and single-select clicks by adapter position,
 * confirming, and going back.
 */
package app.tickets.presenter

import app.mainscreen.base.MainScreenStartable

interface TicketsPresenter: MainScreenStartable {

    fun onMinusPassengerClicked(adapterPosition: Int)

    fun navigateToMainScreen()

    fun confirmSelection()

    fun onPlusPassengerClicked(adapterPosition: Int)

    fun onSingleSelectClicked(adapterPosition: Int)

}
