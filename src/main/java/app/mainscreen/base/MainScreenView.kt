package app.mainscreen.base

import android.os.Bundle

/**
 * Base view contract shared by the main screen views.
 */
interface MainScreenView : MainScreenStartable {

    fun showMainScreen()
    /**
     * savedInstanceState is null when there is no earlier state to restore.
     */
    fun restoreState(savedInstanceState: Bundle?)
    fun setSearchEnabled(searchEnabled: Boolean)
    fun showError(error: Throwable)
    fun showProgress()
    fun hideProgress()
    fun showRouteSelection()
    fun hideRouteSelection()
    fun showLocationPermission()
    fun finishScreen()
}
