package io.dortatia.connect.testing

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.Shadows.shadowOf

/**
 * Installs Google Play services on the Robolectric device the way a real device carries it: the
 * packages of Play services and the Play Store, signed with one of the certificates the client
 * library accepts, at the version the library requires. The app's own availability check then runs unchanged.
 */
object PlayServicesOnDevice {
    private const val PACKAGE = "com.google.android.gms"
    private const val PLAY_STORE = "com.android.vending"

    fun install(context: Context) {
        val signature = Signature(googleCertificate())
        for (name in listOf(PACKAGE, PLAY_STORE)) {
            val packageInfo = PackageInfo().apply {
                packageName = name
                @Suppress("DEPRECATION")
                versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE
                @Suppress("DEPRECATION")
                signatures = arrayOf(signature)
                applicationInfo = ApplicationInfo().apply {
                    packageName = name
                    enabled = true
                }
            }
            shadowOf(context.packageManager).installPackage(packageInfo)
        }
    }

    /** The first Google certificate in the client library's table of accepted certificates. */
    private fun googleCertificate(): ByteArray {
        val table = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx")
            .apply { isAccessible = true }.get(null) as Array<*>
        val certificate = table.first()!!
        val getBytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes")
            .apply { isAccessible = true }
        return getBytes.invoke(certificate) as ByteArray
    }
}
