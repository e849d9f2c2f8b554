/*
 * Routing screen for an incoming deep link. Once dependencies are injected, onCreate hands the
 * launching intent's data URI to the presenter. The presenter answers through the DeepLinkView
 * callbacks, which start either the register screen with an error or the main screen. The screen
 * has no form of its own, so it binds no views and exposes no submit button.
 */
package io.dortatia.connect.userAccount.deepLink.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.userAccount.base.presenter.BaseUserAccountContract
import app.userAccount.deepLink.di.DeepLinkComponent
import app.userAccount.deepLink.di.DeepLinkModule
import app.userAccount.deepLink.presenter.DeepLinkContract
import io.dortatia.connect.errorHandling.model.ErrorViewModel
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.userAccount.base.view.BaseFormActivity
import io.dortatia.connect.userAccount.register.view.RegisterActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.ui.SlidingAnimationButton
import javax.inject.Inject

class DeepLinkActivity : BaseFormActivity(), DeepLinkView {

    @Inject
    lateinit var deepLinkPresenter: DeepLinkContract

    override val layoutResId: Int = R.layout.activity_deep_link

    override fun injectDependencies() {
        DeepLinkComponent.builder()
            .applicationComponent(applicationComponent)
            .deepLinkModule(DeepLinkModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // intent.data is null when the activity was started through newIntent, since that intent
        // carries only a component, so the presenter must cope with a missing URI.
        deepLinkPresenter.handleDeepLink(intent.data)
    }

    override fun initViews() {}

    override fun openRegisterScreen(errorViewModel: ErrorViewModel) {
        startActivity(RegisterActivity.createIntentWithError(this, errorViewModel))
    }

    override fun openMainScreen() {
        startActivity(MainScreenActivity.createIntent(this))
    }

    override val presenter: BaseUserAccountContract get() = deepLinkPresenter

    /**
     * This screen exposes no submit button to the base form logic.
     */
    override val submitButton: SlidingAnimationButton? = null

    companion object Launcher {
        fun newIntent(context: Context): Intent {
            return Intent(context, DeepLinkActivity::class.java)
        }
    }
}
