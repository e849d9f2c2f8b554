/*
 * Records whether a lifecycle passed to observeLifecycle is between its create and destroy events.
 * An inner observer sets isCreated on ON_CREATE and clears it on ON_DESTROY, and the flag stays
 * false until observeLifecycle is called.
 */
package io.dortatia.connect.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class MainScreenLifecycleWrapper {
    private inner class MainScreenLifeCycleObserver : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        fun onCreate() {
            isCreated = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy() {
            isCreated = false
        }
    }

    var isCreated: Boolean = false
        private set

    /**
     * Each call adds a new observer. If several lifecycles are observed they all write the one
     * flag, and the latest event wins.
     */
    fun observeLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(MainScreenLifeCycleObserver())
    }
}
