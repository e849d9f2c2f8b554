/*
 * Actions the side menu view can ask of its presenter, on top of MainScreenStartable.
 * SideMenuPresenter implements each one, and its code shows which screen or dialog each action
 * opens.
 */
package app.sidemenu.presenter

import app.mainscreen.base.MainScreenStartable

interface SideMenuPresenterView : MainScreenStartable {
    fun refreshMenu()
    fun showAppVersion()
    fun setEnvironmentLabel()
    fun setCustomUrl(customUrl: String)
    fun closeMenu()
    fun openTicketShop()
    fun openAccountManagement()
    fun openFaq()
    fun openFeedback()
    fun openAbout()
    fun openAccessibility()
    fun openOwnAppPage()
    fun clearUserSession()
    fun onLeakCanaryToggled(isEnabled: Boolean)
    fun onEnvironmentSelected(environmentId: Int, serverUrl: String)
    fun openServiceDisruptions()
    fun openDeveloperSettings()
}
