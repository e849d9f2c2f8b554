package app.mainscreen.bookingsbutton.presenter

import app.mainscreen.base.MainScreenStartable

interface BookingsButtonPresenter : MainScreenStartable {

    /**
     * A tap navigates back and logs the click.
     */
    fun onButtonClick()
}
