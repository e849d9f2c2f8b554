/*
 * Contract the presenter drives for the overview screen: fill in the name and email, and switch
 * the delete button between enabled and disabled.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.view

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.accountOverview.model.UserDataModel
import app.account.management.host.AccountManagementHost

interface AccountOverviewView : AccountManagementHost {
    fun showUserData(userDataModel: UserDataModel)

    fun enableDeleteButton()

    fun disableDeleteButton()
}
