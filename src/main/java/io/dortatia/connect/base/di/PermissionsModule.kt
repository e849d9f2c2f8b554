package io.dortatia.connect.base.di

import android.app.Activity
import android.content.SharedPreferences
import app.core.common.voicecall.device.MicrophonePermissionsHandler
import c.i.a.b_2
import dagger.Module
import dagger.Provides

/**
 * Activity-level module, not listed in AppComponent. The b_2 argument comes from
 * RxPermissionsModule's provider.
 */
@Module
class PermissionsModule(private val activity: Activity) {

    @Provides
    fun providePermissionManager(
            rxPermissions: b_2,
            sharedPreferences: SharedPreferences
    ): MicrophonePermissionsHandler {
        return MicrophonePermissionsHandler(rxPermissions, activity, sharedPreferences)
    }
}
