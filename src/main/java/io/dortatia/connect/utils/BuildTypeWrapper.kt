package io.dortatia.connect.utils

import android.app.Application
import android.content.pm.ApplicationInfo
import javax.inject.Inject

class BuildTypeWrapper @Inject constructor(private val application: Application) {

    /** True when the installed app is debuggable, i.e. a debug build. */
    fun isDebugBuild(): Boolean =
        application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
