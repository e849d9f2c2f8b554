package io.dortatia.connect.base.di

import android.app.Activity
import c.i.a.b_2
import dagger.Module
import dagger.Provides

@Module
class RxPermissionsModule(private val activity: Activity) {

    /**
     * Unscoped: every injection constructs a new b_2 bound to this Activity.
     */
    @Provides
    fun provideRxPermissions(): b_2 {
        return b_2(activity)
    }
}
