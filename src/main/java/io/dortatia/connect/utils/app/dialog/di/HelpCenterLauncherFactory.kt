/*
 * Dagger module that keeps the Activity it was built with and supplies a DialogManager, which
 * combines that Activity with the IntentFactory, ConnectSession, UserAccountRepository and
 * Resources from the graph.
 */
package io.dortatia.connect.utils.app.dialog.di

import android.app.Activity
import android.content.res.Resources
import app.auth.repository.UserAccountRepository
import app.connect.session.ConnectSession
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogManager

@Module
class HelpCenterLauncherFactory(
    private val activity: Activity
) {

    /**
     * Has no scope annotation, so Dagger calls it again on each injection and every caller
     * receives its own DialogManager bound to this module's Activity.
     */
    @Provides
    fun create(
        intentHelper: IntentFactory,
        backendConfigurationInteractor: ConnectSession,
        userAccountInteractor: UserAccountRepository,
        resources: Resources
    ): DialogManager = DialogManager(
        activity,
        intentHelper,
        backendConfigurationInteractor,
        userAccountInteractor,
        resources
    )
}
