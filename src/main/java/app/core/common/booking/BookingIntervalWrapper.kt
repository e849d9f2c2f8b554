package app.core.common.booking

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Ticks while a booking is open, so the cached ETAs are re-emitted and relative times shown to
 * the user stay current.
 */
class BookingIntervalWrapper @Inject constructor() {

    fun bookingIntervalObservable(): Observable<Long> =
        Observable.interval(INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS)

    companion object {
        const val INTERVAL_SECONDS = 30L
    }
}
