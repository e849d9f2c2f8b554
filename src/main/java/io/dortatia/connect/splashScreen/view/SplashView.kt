/*
 * Screen actions of the splash: which splash to show, and which screen to open next.
 */
package io.dortatia.connect.splashScreen.view

import android.content.Intent
import android.os.Bundle

/**
 * Implemented by SplashScreenActivity.
 */
interface SplashView {
    /**
     * The animation is given either by resource id or as JSON text.
     */
    fun showAnimatedSplash(splashAnimationId: Int)
    fun showAnimatedSplash(splashAnimationJson: String)
    fun showNonAnimatedSplash()
    fun openMainScreen(args: Bundle?)
    fun openExternalAuthScreen()
    fun openWelcomeScreen()
    fun openActivity(intent: Intent)
}
