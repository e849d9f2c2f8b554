/*
 * Provides the launcher screen's presenter, wired to the LauncherActivity passed to the
 * constructor, which serves as its view.
 */
package app.shared.core.common.module

import android.content.SharedPreferences
import app.shared.core.launcher.presenter.LauncherPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.launcher.view.LauncherActivity
import io.dortatia.connect.utils.MainScreenLifecycleWrapper

@Module
class LauncherModule(private val activity: LauncherActivity) {

    /**
     * Unscoped, so each request makes a new LauncherPresenter; both arguments come from the graph
     * using this module.
     */
    @Provides
    fun provideLauncherPresenter(
        sharedPreferences: SharedPreferences,
        mainScreenLifecycleWrapper: MainScreenLifecycleWrapper
    ): LauncherPresenter = LauncherPresenter(activity, sharedPreferences, mainScreenLifecycleWrapper)
}
