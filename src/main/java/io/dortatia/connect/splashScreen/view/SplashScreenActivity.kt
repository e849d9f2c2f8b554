/*
 * Shows the launch splash and hands all routing decisions to the injected SplashCallbacks
 * presenter. onCreate injects, then passes the launch extras to init, and the presenter answers
 * with one of the show methods. The animated variants report onSplashFinished when the Lottie
 * animation ends. The non-animated variant reports it at once. The presenter then picks a
 * destination through the open methods, and it gets onViewDestroyed on destroy.
 */
package io.dortatia.connect.splashScreen.view

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.splashScreen.di.DaggerSplashComponent
import io.dortatia.connect.splashScreen.di.SplashModule
import app.splash.SplashCallbacks
import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity
import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import javax.inject.Inject

class SplashScreenActivity : BaseActivity(), SplashView {

    @Inject
    lateinit var splashPresenter: SplashCallbacks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must come first: splashPresenter is lateinit, and reading it before this would
        // throw.
        injectDependencies()
        splashPresenter.init(intent.extras)
    }

    private fun injectDependencies() {
        DaggerSplashComponent.builder()
            .appComponent(applicationComponent)
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .splashModule(SplashModule(this))
            .build()
            .inject(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        splashPresenter.onViewDestroyed()
    }

    override fun showAnimatedSplash(splashAnimationId: Int) {
        // setupAnimatedSplash sets the content view, so it has to run before findViewById can find
        // the animation view.
        setupAnimatedSplash()

        findViewById<LottieAnimationView>(R.id.splash_animation).setAnimation(splashAnimationId)
        findViewById<LottieAnimationView>(R.id.splash_animation).playAnimation()
    }

    override fun showAnimatedSplash(splashAnimationJson: String) {
        setupAnimatedSplash()

        findViewById<LottieAnimationView>(R.id.splash_animation).setAnimationFromJson(splashAnimationJson)
        findViewById<LottieAnimationView>(R.id.splash_animation).playAnimation()
    }

    /**
     * Only the end event is acted on. It tells the presenter the splash is done.
     */
    private val animatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            splashPresenter.onSplashFinished()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }

    private fun setupAnimatedSplash() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.background_splash)

        setContentView(R.layout.activity_splash_screen)
        findViewById<LottieAnimationView>(R.id.splash_animation).addAnimatorListener(animatorListener)
    }

    override fun showNonAnimatedSplash() {

        // requestWindowFeature must be called before any content is set. This path never calls
        // setContentView, so the window background drawable is the whole splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        with(window) {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
            statusBarColor = ContextCompat.getColor(context, android.R.color.transparent)
            setBackgroundDrawableResource(R.drawable.splash_screen)
        }
        // There is no animation to wait for, so completion is reported right away.
        splashPresenter.onSplashFinished()
    }

    override fun openMainScreen(args: Bundle?) {
        openIntent(MainScreenActivity.createIntentWithExtras(this, args))
    }

    override fun openExternalAuthScreen() {
        openIntent(ExternalAuthActivity.newIntent(this))
    }

    override fun openWelcomeScreen() {
        openIntent(WelcomeActivity.createIntent(this))
    }

    override fun openActivity(intent: Intent) {
        openIntent(intent)
    }

    /**
     * Every navigation method goes through here. startActivity does not finish this activity.
     */
    private fun openIntent(intent: Intent) {
        startActivity(intent)
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context. A null
         * args adds no extras.
         */
        fun newIntent(context: Context, args: Bundle?): Intent {
            val intent = Intent(context, SplashScreenActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            args?.let{ intent.putExtras(args) }

            return intent
        }
    }
}
