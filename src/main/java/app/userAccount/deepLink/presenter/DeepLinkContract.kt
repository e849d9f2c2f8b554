/*
 * Adds deep link handling to the base user account calls.
 */
package app.userAccount.deepLink.presenter

import android.net.Uri
import app.userAccount.base.presenter.BaseUserAccountContract

interface DeepLinkContract : BaseUserAccountContract {
    fun handleDeepLink(uri: Uri?)
}
