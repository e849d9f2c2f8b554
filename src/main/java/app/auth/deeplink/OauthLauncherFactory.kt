/*
 * Dagger module that provides an OauthLauncher built from the Activity passed at construction and
 * the injected ConnectSession.
 */
package app.auth.deeplink

import android.app.Activity
import app.auth.storage.OauthLauncher
import app.connect.session.ConnectSession
import dagger.Module
import dagger.Provides

@Module
class OauthLauncherFactory(private val activity: Activity) {

    @Provides
    fun createOauthLauncher(backendConfigurationInteractor: ConnectSession): OauthLauncher {
        return OauthLauncher(
            activity,
            backendConfigurationInteractor
        )
    }
}
