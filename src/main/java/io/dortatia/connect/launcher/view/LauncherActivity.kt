/*
 * Starts the app's first screen by choosing where to go. On creation the activity builds its
 * Dagger component, injects the presenter and hands it the launch intent's extras. The
 * LauncherView callbacks each start one target screen and forward the same bundle to it. Injection
 * has to finish before start, because launcherPresenter is lateinit.
 */
package io.dortatia.connect.launcher.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.shared.core.common.module.LauncherModule
import app.shared.core.launcher.di.LauncherComponent
import app.shared.core.launcher.presenter.LauncherPresenter

import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.splashScreen.view.SplashScreenActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.voiceCall.view.VoiceCallActivity

import javax.inject.Inject

class LauncherActivity : BaseActivity(), LauncherView {

    @Inject
    lateinit var launcherPresenter: LauncherPresenter

    companion object {
        /**
         * CLEAR_TOP with NEW_TASK lets this be started from a non-activity context and clears any
         * activities above an existing LauncherActivity. A null bundle adds no extras.
         */
        fun createIntent(context: Context, bundle: Bundle? = null): Intent {
            val intent = Intent(context, LauncherActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            bundle?.let {
                intent.putExtras(it)
            }

            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before start, or reading the lateinit launcherPresenter throws
        // UninitializedPropertyAccessException.
        injectDependencies()
        launcherPresenter.start(intent.extras)
    }

    private fun injectDependencies() {
        val component = LauncherComponent.builder()
                .applicationComponent(applicationComponent)
                .launcherModule(LauncherModule(this))
                .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
                .build()
        component.inject(this)
    }


    /**
     * None of the navigation methods calls finish(), so this activity stays below the screen it
     * starts.
     */
    override fun navigateToSplashScreen(bundle: Bundle?) {
        SplashScreenActivity.newIntent(this, bundle).apply {
            startActivity(this)
        }
    }

    override fun openMainScreen(bundle: Bundle?) {
        MainScreenActivity.createIntentWithExtras(this, bundle).apply {
            startActivity(this)
        }
    }

    override fun navigateToVoiceCall(bundle: Bundle?) {
        VoiceCallActivity.createIntent(this, bundle).apply {
            startActivity(this)
        }
    }
}
