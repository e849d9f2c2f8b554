package app.splash

import android.os.Bundle

/**
 * What SplashScreenActivity tells its presenter.
 */
interface SplashCallbacks {
    fun init(intentExtras: Bundle?)
    fun onSplashFinished()
    fun onViewDestroyed()
}
