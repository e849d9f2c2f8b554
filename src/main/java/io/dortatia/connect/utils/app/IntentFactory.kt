/*
 * Builds Android intents for opening URIs, links to other apps and store listings. For a Link,
 * createLinkIntent tries a launch intent for an installed package with the deep link attached, or
 * a store intent for a package that is not installed. If the link has no package, or the installed
 * app has no launch activity, it falls back to a plain ACTION_VIEW intent on the deep link. Store
 * intents use the market scheme when some activity can handle it, and otherwise the web store
 * page.
 */
package io.dortatia.connect.utils.app

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import io.dortatia.connect.data.links.Link
import javax.inject.Inject

class IntentFactory @Inject constructor(private val context: Application) {

    private fun createViewIntent(action: String, uri: Uri): Intent {
        return Intent(action, uri)
    }

    private fun createLaunchIntent(packageName: String, uri: Uri): Intent? {
        // Yields null when the package has no launchable activity, which makes createLinkIntent
        // fall back to a view intent.
        return context.packageManager.getLaunchIntentForPackage(packageName)?.setData(uri)
    }

    private fun createPlayStoreIntent(applicationId: String) = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=$applicationId")
    )

    private fun isPackageInstalled(packageName: String): Boolean {
        // Looks through every installed application's package name, so each call queries the
        // package manager again.
        val installedApplications = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        return installedApplications.any { it.packageName == packageName }
    }

    fun createIntent(action: String, data: String): Intent {
        val uri = Uri.parse(data)
        return createViewIntent(action, uri)
    }

    fun createLinkIntent(link: Link): Intent {
        val uri = Uri.parse(link.androidDeepLinkUrl.orEmpty())
        val packageName = link.androidPackageName
        val intent = when {
            packageName == null -> null
            isPackageInstalled(packageName) -> createLaunchIntent(packageName, uri)
            else -> createMarketIntent(packageName)
        }

        return intent ?: createViewIntent(Intent.ACTION_VIEW, uri)
    }

    /**
     * Also used directly for links whose package is not installed. The web page fallback covers
     * devices that have no store app to handle the market scheme.
     */
    fun createMarketIntent(applicationId: String): Intent {
        val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$applicationId")
        )

        return when {
            !canResolve(marketIntent) -> createPlayStoreIntent(applicationId)
            else -> marketIntent
        }
    }

    fun canResolve(intent: Intent): Boolean {
        return intent.resolveActivity(context.packageManager) != null
    }

    companion object {
    }
}
