/*
 * Contract the side menu presenter drives: single-item show and hide calls, opening screens by
 * intent or by title id and URL, the server and custom splash dialogs, and the tracking switch
 * state.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.view

import android.content.Intent
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface SideMenuView : MainScreenViewMixin {

    fun showHelpItem()

    fun showLogoutItem()

    fun hideHeaderItem()

    fun openActivity(intent: Intent)

    fun showCustomSplashDialog(url: String?)

    fun hideNotificationsItem()

    /**
     * The parameter is the switch's checked state; SideMenuLayout calls it trackingState.
     */
    fun setPermissionsSwitch(green: Boolean)

    fun hideAccountSection()

    fun openLegal()

    fun openDraleTro(titleId: Int, url: String)

    fun showNotificationsItem()

    fun openWebViewScreen(titleId: Int, url: String)

    fun showServerDialog(url: String?)

    fun dismissDialog()

    fun hideAccountItem()

    fun openAccountManagement()

    fun openContact()

    fun hideHelpItem()

    fun hideAddItem()

    fun hideProfileItem()

    fun hideLanguageItem()

    fun openPermissions()

    fun hideLogoutItem()
}
