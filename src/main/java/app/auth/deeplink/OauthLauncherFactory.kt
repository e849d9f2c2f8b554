package app.auth.deeplink

import android.app.Activity
import app.auth.storage.OauthLauncher
import app.connect.session.ConnectSession

/**
 * Keeps the activity so that each launch only has to pass in the session.
 */
class OauthLauncherFactory(private val activity: Activity) {

    fun createOauthLauncher(backendConfigurationInteractor: ConnectSession): OauthLauncher {
        return OauthLauncher(
            activity,
            backendConfigurationInteractor
        )
    }
}
