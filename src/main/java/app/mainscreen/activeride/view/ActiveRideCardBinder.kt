/*
 * Contract for an object that fills an ActiveRideCardLayout with its content.
 */
package app.mainscreen.activeride.view

import io.dortatia.connect.mainScreen.features.activeRideCard.view.ActiveRideCardLayout

interface ActiveRideCardBinder {
    fun bind(layout: ActiveRideCardLayout)
}
