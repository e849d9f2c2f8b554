/*
 * A web-based authentication screen. It loads a URL taken from the launch intent through the
 * presenter, and after each finished page it asks the presenter for loadAuthPage. The presenter
 * can run scripts through evaluateJavascript, and each script result comes back to
 * handleWebViewPayload. Both the system back key and the toolbar home button call onBackPressed
 * with rootView.canGoBack(). The presenter then picks goBack, closeScreen or openMainScreen.
 */
package io.dortatia.connect.userAccount.raltaLor.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import app.core.feature.account.webviewauth.di.WebViewAuthComponent
import app.raltalor.di.RaltaLorModule
import app.raltalor.presentation.RaltaLorContract
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_webview.*

class RaltaLorActivity : BaseActivity(), RaltaLorView {

    @Inject
    lateinit var raltaLorPresenter: RaltaLorContract

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        injectDependencies()
        setupWebView()

        // This is null when the activity was started without createIntent.
        val url = intent.getStringExtra(KEY_URL)
        raltaLorPresenter.loadUrl(url)
    }

    override fun onBackPressed() {
        raltaLorPresenter.onBackPressed(rootView.canGoBack())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any options item, the up arrow included, is treated exactly like the hardware back key.
        raltaLorPresenter.onBackPressed(rootView.canGoBack())
        return true
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up button gets a spoken label, and the title is hidden, since this screen shows
        // none.
        supportActionBar?.setHomeActionContentDescription(R.string.back)
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    private fun setupWebView() {
        setupToolbar()

        rootView.settings.domStorageEnabled = true
        rootView.settings.javaScriptEnabled = true
        rootView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // This runs after each finished load, redirects and back navigations included.
                raltaLorPresenter.loadAuthPage()
            }
        }
    }

    private fun injectDependencies() {
        WebViewAuthComponent.builder()
                .applicationComponent(applicationComponent)
                .module(RaltaLorModule(this))
                .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
                .build()
                .inject(this)
    }

    override fun goBack() {
        rootView.goBack()
    }

    override fun closeScreen() {
        finish()
    }

    override fun showWebView() {
        // These are the same views as the synthetic progressBar and rootView, looked up by id.
        this.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        this.findViewById<WebView>(R.id.rootView).visibility = View.VISIBLE
    }

    override fun loadUrl(url: String) {
        rootView.loadUrl(url)
    }

    override fun evaluateJavascript(javascript: String) {
        // Evaluation is asynchronous; the callback gets the script result JSON-encoded, so a
        // script returning abc delivers "\"abc\"", and undefined delivers "null".
        rootView.evaluateJavascript(javascript) { raltaLorPresenter.handleWebViewPayload(it) }
    }

    override fun openMainScreen() {
        // Starting the main screen does not finish this activity; it stays in the back stack
        // unless closeScreen is also called.
        startActivity(MainScreenActivity.createIntent(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        raltaLorPresenter.onDestroy()
    }

    companion object {
        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, RaltaLorActivity::class.java)
            intent.putExtra(KEY_URL, url)
            return intent
        }

        /**
         * The key is private, so only createIntent writes this extra and only onCreate reads it.
         */
        private const val KEY_URL = "url"
    }
}
