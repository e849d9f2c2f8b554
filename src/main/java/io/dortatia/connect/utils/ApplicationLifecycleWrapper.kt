/*
 * Tracks whether the app process is in the foreground. It registers an inner observer on
 * ProcessLifecycleOwner, which sets isForeground on ON_START and clears it on ON_STOP. The flag
 * reads false until observeProcessLifecycle is called.
 */
package io.dortatia.connect.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

class ApplicationLifecycleWrapper {

    /**
     * The class is inner so that it can write the outer private setter.
     */
    private inner class ApplicationLifecycleObserver : LifecycleObserver {

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onEnterBackground() {
            isForeground = false
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onEnterForeground() {
            isForeground = true
        }
    }

    var isForeground: Boolean = false
        private set

    fun observeProcessLifecycle() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationLifecycleObserver())
    }
}
