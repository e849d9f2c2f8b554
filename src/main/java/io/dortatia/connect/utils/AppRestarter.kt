/*
 * Restarts the whole app process through ProcessPhoenix, using the given application.
 */
package io.dortatia.connect.utils

import android.app.Application

import com.jakewharton.processphoenix.ProcessPhoenix

class AppRestarter(private val application: Application) {
    fun restart() {
        ProcessPhoenix.triggerRebirth(application)
    }
}
