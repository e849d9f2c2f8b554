/*
 * Builds a MicrophonePermissionsHandler for one Activity from an RxPermissions instance, that
 * Activity and an unqualified SharedPreferences binding.
 */
package io.dortatia.connect.base.di

import android.app.Activity
import android.content.SharedPreferences
import app.core.common.voicecall.device.MicrophonePermissionsHandler
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.Module
import dagger.Provides

/**
 * Activity-level module, not listed in AppComponent. The RxPermissions argument comes from
 * RxPermissionsModule's provider.
 */
@Module
class PermissionsModule(private val activity: Activity) {

    /**
     * Unscoped, so each injection creates a new handler, and with RxPermissionsModule also
     * unscoped, each handler gets its own RxPermissions.
     */
    @Provides
    fun providePermissionManager(
            rxPermissions: RxPermissions,
            sharedPreferences: SharedPreferences
    ): MicrophonePermissionsHandler {
        return MicrophonePermissionsHandler(rxPermissions, activity, sharedPreferences)
    }
}
