/*
 * Operations for showing, hiding and filling the active ride card. Calls through this interface
 * get animating = false for setHeader unless they pass it, because overrides cannot declare their
 * own default.
 */
package io.dortatia.connect.mainScreen.features.activeRideCard.view

import io.dortatia.connect.mainScreen.features.activeRideCard.model.ActiveRideCardModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface ActiveRideCardView : MainScreenViewMixin {

    fun animateIn()

    fun animateOut()

    fun setHeader(header: ActiveRideCardModel.Header?, animating: Boolean = false)

    fun setPickupText(pickupText: String?)

    fun setDropoffText(dropoffText: String?)

}
