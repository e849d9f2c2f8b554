/*
 * Commands the header presenter sends: show one of three header layouts, close the activity, or
 * open the external auth or welcome screen.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.view

import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface SideMenuHeaderView : MainScreenViewMixin {

  fun showConnectedHeader(userName: String, emailAddress: String)

  fun showDisconnectedHeader()

  fun showLoginDisabledHeader()

  fun closeActivity()

  fun openExternalAuthScreen()

  fun openWelcomeScreen()
}
