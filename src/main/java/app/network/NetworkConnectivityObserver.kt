/*
 * Maps ReactiveNetwork connectivity changes to true when the state is CONNECTED and false for
 * every other state, such as CONNECTING or DISCONNECTED.
 */
package app.network

import android.app.Application
import android.net.NetworkInfo
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Observes the network connectivity as a stream of connected / not connected states.
 */
class NetworkConnectivityObserver constructor(private val application: Application) {

    fun observeConnectivity(): Observable<Boolean> {
        // subscribeOn moves only the subscription onto the io scheduler.
        return ReactiveNetwork.observeNetworkConnectivity(application.applicationContext)
                .map { networkChange -> networkChange.state() == NetworkInfo.State.CONNECTED }
                .subscribeOn(Schedulers.io())
    }
}
