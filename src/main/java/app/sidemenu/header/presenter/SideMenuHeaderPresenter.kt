/*
 * Contract for the side menu header: startable, plus sign-in and logout actions.
 */
package app.sidemenu.header.presenter

import app.mainscreen.base.MainScreenStartable

interface SideMenuHeaderPresenter : MainScreenStartable {
    fun onSignInClicked()
    fun logout()
}
