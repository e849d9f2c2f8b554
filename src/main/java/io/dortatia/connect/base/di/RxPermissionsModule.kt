package io.dortatia.connect.base.di

import android.app.Activity
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.Module
import dagger.Provides

@Module
class RxPermissionsModule(private val activity: Activity) {

    /**
     * Unscoped: every injection constructs a new RxPermissions bound to this Activity.
     */
    @Provides
    fun provideRxPermissions(): RxPermissions {
        return RxPermissions(activity)
    }
}
