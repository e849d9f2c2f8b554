package app.mainscreen.base

import android.os.Bundle

/**
 * Base view contract shared by the main screen views.
 */
interface MainScreenView : MainScreenStartable {

    fun showMainScreen()
    /**
     * Takes the extras of the intent that started (or was delivered to) the screen.
     */
    fun restoreState(extras: Bundle)
    fun setSearchEnabled(searchEnabled: Boolean)
    fun showError(error: Throwable)
    fun showProgress()
    fun hideProgress()
    fun showRouteSelection()
    fun hideRouteSelection()
    fun showLocationPermission()
    fun finishScreen()
}
