/*
 * Feeds a BehaviorSubject from LocationManager updates on the GPS and network providers. Updates
 * start on resume, or on a subscription while resumed, and stop on pause or destroy. isResumed
 * mirrors the screen state, and isUpdating keeps the one listener from being registered twice. A
 * start that fails for lack of permission or of providers leaves isUpdating false, so the next
 * resume or subscription tries again.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import javax.inject.Inject

/**
 * Reads the position from the platform LocationManager (GPS and network providers).
 */
class CurrentLocationInteractorImpl @Inject constructor(
    private val locationManager: LocationManager
) : CurrentLocationInteractor {

    /**
     * Replays the last position to new subscribers and backs getLastKnownLocation.
     */
    private val locationSubject = BehaviorSubject.create<Location>()

    private var isResumed = false
    private var isUpdating = false

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationSubject.onNext(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

        override fun onProviderEnabled(provider: String) = Unit

        override fun onProviderDisabled(provider: String) = Unit
    }

    /**
     * Subscribing while resumed starts the updates, e.g. after the location permission was just
     * granted.
     */
    override fun getLocationUpdatesObservable(): Observable<Location> =
        locationSubject.hide().doOnSubscribe { if (isResumed) startUpdates() }

    /**
     * Falls back to asking the providers directly when no update has arrived yet.
     */
    override fun getLastKnownLocation(): Location? = locationSubject.value ?: findLastKnownLocation()

    override fun pause() {
        isResumed = false
        stopUpdates()
    }

    override fun resume() {
        isResumed = true
        startUpdates()
    }

    override fun onDestroy() {
        isResumed = false
        stopUpdates()
    }

    private fun startUpdates() {
        if (isUpdating) return
        // With no enabled provider nothing is registered, and isUpdating stays false.
        val providers = enabledProviders()
        if (providers.isEmpty()) return
        try {
            // The freshest position already known is emitted first, so the list does not wait
            // for a new fix.
            findLastKnownLocation()?.let { locationSubject.onNext(it) }
            // The same listener is registered on each provider and called back on the main looper,
            // at most every 5000 ms and 10 m of movement.
            providers.forEach {
                locationManager.requestLocationUpdates(it, MIN_TIME_MILLIS, MIN_DISTANCE_METERS, locationListener, Looper.getMainLooper())
            }
            // Set only after all registrations succeeded.
            isUpdating = true
        } catch (exception: SecurityException) {
            // No location permission: nothing is requested until the next subscription or resume.
        }
    }

    private fun stopUpdates() {
        if (!isUpdating) return
        // One removeUpdates call unregisters the listener from every provider.
        locationManager.removeUpdates(locationListener)
        isUpdating = false
    }

    /**
     * Picks the newest fix by its time across the providers: a GPS fix from 10 minutes ago loses
     * to a network fix from 1 minute ago.
     */
    private fun findLastKnownLocation(): Location? = try {
        enabledProviders()
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    } catch (exception: SecurityException) {
        null
    }

    /**
     * Providers missing on the device are dropped before isProviderEnabled is asked about them.
     */
    private fun enabledProviders() =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .filter { locationManager.allProviders.contains(it) && locationManager.isProviderEnabled(it) }

    private companion object {
        const val MIN_TIME_MILLIS = 5000L
        const val MIN_DISTANCE_METERS = 10f
    }
}
