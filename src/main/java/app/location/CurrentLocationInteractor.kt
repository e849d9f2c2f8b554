package app.location

import android.location.Location
import io.reactivex.Observable

/**
 * The device position. Updates run only while the main screen is resumed.
 */
interface CurrentLocationInteractor {

    /**
     * Replays the latest known position, then every update.
     */
    fun getLocationUpdatesObservable(): Observable<Location>

    /**
     * The latest known position, or null when there is none (or no permission).
     */
    fun getLastKnownLocation(): Location?

    fun pause()

    fun resume()

    fun onDestroy()
}
