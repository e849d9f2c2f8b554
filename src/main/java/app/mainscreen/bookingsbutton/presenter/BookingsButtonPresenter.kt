package app.mainscreen.bookingsbutton.presenter

import app.mainscreen.base.MainScreenStartable

interface BookingsButtonPresenter : MainScreenStartable {

    /**
     * A tap opens the booked rides list and logs the click.
     */
    fun onButtonClick()
}
