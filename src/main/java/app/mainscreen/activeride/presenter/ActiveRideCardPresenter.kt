/*
 * Contract for the active-ride card's presenter, which reacts to the card's close action.
 */
package app.mainscreen.activeride.presenter

import app.mainscreen.base.MainScreenStartable

interface ActiveRideCardPresenter : MainScreenStartable {

    fun onCloseClicked()
}
