/*
 * Declares one entry point that takes a DeepLinkActivity for binding.
 */
package app.userAccount.deepLink.di

import io.dortatia.connect.userAccount.deepLink.view.DeepLinkActivity

interface DeepLinkActivityBinder {
    fun bindActivity(activity: DeepLinkActivity)
}
