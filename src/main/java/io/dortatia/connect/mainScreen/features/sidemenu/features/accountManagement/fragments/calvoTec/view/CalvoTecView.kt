/*
 * Lets the presenter close the deleted-account screen's host activity.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view

import app.account.management.host.AccountManagementHost

interface CalvoTecView : AccountManagementHost {
    fun closeScreen()
}
