/*
 * Wraps a one-shot RxJava delay used to show the active-ride card later.
 */
package app.mainscreen.activeride.timer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ActiveRideTimerWrapper {

    fun startActiveRideTimer(timeToDisplay: Long): Observable<Long> {

        // Observable.timer emits a single 0L after the given milliseconds, take(1) caps it at one
        // item, and the emission is delivered on the Android main thread.
        return Observable.timer(timeToDisplay, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
    }

}
