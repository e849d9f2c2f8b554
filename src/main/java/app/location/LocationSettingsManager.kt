package app.location

import android.Manifest
import android.app.Activity
import android.content.SharedPreferences
import android.location.LocationManager
import app.core.common.analytics.AnalyticsSender
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.tbruyelle.rxpermissions2.RxPermissions
import io.dortatia.connect.utils.dialog.DialogManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider

/**
 * Whether the app may use the device position (permission granted and a location provider on),
 * and the requests that change it. One instance per main screen (LocationModule).
 */
class LocationSettingsManager(
    private val locationManager: LocationManager,
    private val reactiveLocationProvider: ReactiveLocationProvider,
    private val rxPermissions: RxPermissions,
    private val sharedPreferences: SharedPreferences,
    private val activity: Activity,
    private val dialogHelper: DialogManager,
    private val analyticsSender: AnalyticsSender
) {

    private val disposables = CompositeDisposable()

    private var settingsResolutionOffered = false

    // Seeded at construction, so subscribers always get the current state first.
    private val locationServicesSubject = BehaviorSubject.createDefault(isLocationEnabled())

    fun isLocationEnabled(): Boolean = hasLocationPermission() && isProviderEnabled()

    /**
     * Emits the current state, then each change (after a permission request or a settings check).
     */
    fun observeLocationServices(): Observable<Boolean> = locationServicesSubject.distinctUntilChanged()

    /**
     * Runs when the screen gets the window focus, e.g. on return from the system settings. The
     * permission is asked for automatically only once; with the permission but no provider on,
     * the system dialog to switch location on is offered once while location stays off.
     */
    fun checkLocationSettings() {
        publishState()
        when {
            !hasLocationPermission() -> {
                if (!sharedPreferences.getBoolean(PERMISSION_REQUESTED_KEY, false)) {
                    requestLocationPermission()
                }
            }
            !isProviderEnabled() -> if (!settingsResolutionOffered) {
                settingsResolutionOffered = true
                requestLocationSettingsResolution()
            }
            else -> settingsResolutionOffered = false
        }
    }

    fun requestLocationPermission() {
        sharedPreferences.edit().putBoolean(PERMISSION_REQUESTED_KEY, true).apply()
        disposables.add(rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe({ publishState() }, { publishState() }))
    }

    /**
     * Stops pending requests and dismisses nothing else; called when the main screen is destroyed.
     */
    fun release() {
        disposables.clear()
    }

    private fun publishState() {
        locationServicesSubject.onNext(isLocationEnabled())
    }

    private fun hasLocationPermission() =
        rxPermissions.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
            rxPermissions.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun isProviderEnabled() =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .any { locationManager.allProviders.contains(it) && locationManager.isProviderEnabled(it) }

    // Without Google Play services the check fails and nothing is shown.
    private fun requestLocationSettingsResolution() {
        val request = LocationSettingsRequest.Builder()
            .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY))
            .setAlwaysShow(true)
            .build()
        disposables.add(reactiveLocationProvider.checkLocationSettings(request)
            .subscribe({ result ->
                val status = result.status
                if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    runCatching { status.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS) }
                }
            }, { }))
    }

    private companion object {
        const val PERMISSION_REQUESTED_KEY = "location_permission_requested"
        const val REQUEST_CHECK_SETTINGS = 0x1
    }
}
