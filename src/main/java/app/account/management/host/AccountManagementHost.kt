/*
 * Lets account management fragments reach the component held by their activity.
 */
package app.account.management.host

import accountmanagement.di.AccountManagementComponent
import androidx.fragment.app.Fragment
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity

interface AccountManagementHost {

    // Resolves the component from the hosting account management activity.
    fun Fragment.accountManagementOf(): AccountManagementComponent =
        (activity as AccountManagementActivity).accountManagementComponent
}
