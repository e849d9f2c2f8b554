/*
 * Callback interface through which onLayoutReady hands over a BookingsButtonLayout.
 */
package app.mainscreen.bookingsbutton.di

import io.dortatia.connect.mainScreen.features.bookingsButton.view.BookingsButtonLayout

interface BookingsButtonListener {

    fun onLayoutReady(layout: BookingsButtonLayout)

}
