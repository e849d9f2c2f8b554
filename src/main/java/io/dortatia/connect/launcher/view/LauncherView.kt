/*
 * Navigation targets the launcher activity implements, each forwarding a nullable bundle.
 */
package io.dortatia.connect.launcher.view

import android.os.Bundle

interface LauncherView {

    fun navigateToSplashScreen(bundle: Bundle?)
    fun openMainScreen(bundle: Bundle?)
    fun navigateToVoiceCall(bundle: Bundle?)

}
