/*
 * Declares the planner actions that a main-screen view forwards: field selection, clicks, focus,
 * hiding, back presses and a state sync.
 */
package app.planner.presenter

import app.mainscreen.base.MainScreenStartable

interface PlannerPresenter : MainScreenStartable {
    fun syncPlannerState()
    fun onOriginFieldSelected()
    fun onDestinationFieldSelected()
    fun onPlannerClicked()
    fun onFocusRequested()
    fun onPlannerHidden()
    fun onBackPressed()
}
