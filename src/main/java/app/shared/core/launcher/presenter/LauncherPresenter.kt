package app.shared.core.launcher.presenter

import android.content.SharedPreferences
import android.os.Bundle
import io.dortatia.connect.launcher.view.LauncherView
import io.dortatia.connect.utils.MainScreenLifecycleWrapper

/**
 * Picks the first screen for a launch: the voice call when an accepted call asked for it (the
 * incoming-call presenter sets the flag before opening the launcher), the main screen when it is
 * already running (a notification tap), otherwise the splash, which runs the start-up checks.
 */
class LauncherPresenter(
    private val launcherView: LauncherView,
    private val sharedPreferences: SharedPreferences,
    private val mainScreenLifecycleWrapper: MainScreenLifecycleWrapper
) {

    fun start(extras: Bundle?) {
        when {
            sharedPreferences.getBoolean(OPEN_VOICE_CALL_KEY, false) -> {
                sharedPreferences.edit().remove(OPEN_VOICE_CALL_KEY).apply()
                launcherView.navigateToVoiceCall(extras)
            }
            mainScreenLifecycleWrapper.isCreated -> launcherView.openMainScreen(extras)
            else -> launcherView.navigateToSplashScreen(extras)
        }
    }

    companion object {
        private const val OPEN_VOICE_CALL_KEY = "shouldOpenVoiceCallActivity"
    }
}
