/*
 * The contract the presenter uses to drive the bookings button: hide it with animation, or update
 * its text and description.
 */
package io.dortatia.connect.mainScreen.features.bookingsButton.view

import io.dortatia.connect.mainScreen.features.bookingsButton.model.BookingsButtonModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface BookingsButtonView : MainScreenViewMixin {

    fun hideAnimating()

    fun setButtonTextAnimating(bookingsButtonModel: BookingsButtonModel)
}
