/*
 * Reads the app's version name from the package manager once, when the object is constructed, and
 * hands it out on request.
 */
package io.dortatia.connect.utils.app

import android.app.Application
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import javax.inject.Inject

class AppVersion @Inject constructor(
        private val application: Application
) {
    /**
     * Looked up eagerly, so if the package cannot be found, constructing the object fails with a
     * RuntimeException.
     */
    private val versionName: String = getPackageInfo().versionName

    private fun getPackageInfo(): PackageInfo {
        try {
            return application.packageManager.getPackageInfo(application.packageName, 0)

        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Could not get package name: $e")
        }
    }

    fun getVersionName(): String {
        return versionName
    }
}
