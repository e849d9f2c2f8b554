/*
 * Declares the user actions the upcoming-rides screen forwards to its presenter, in addition to
 * the startable lifecycle.
 */
package app.quaririx.presenter

import app.mainscreen.base.MainScreenStartable

interface QuariRixPresenter : MainScreenStartable {

    fun onCancelClicked(position: Int)

    fun onRideDismissed(position: Int)

    fun onBackPressed()

    fun cancelRide(position: Int)
}
