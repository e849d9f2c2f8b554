/*
 * Shows a web page in the activity_webview layout's WebView (rootView) under a toolbar and
 * implements DraleTroView so DraleTroPresenter can drive it. onCreate has to run in order: set the
 * layout, inject the presenter, configure the WebView, then pass the launch intent to the
 * presenter. The presenter then calls back through showTitle, loadUrl and showWebView. Back
 * presses, menu taps, finished page loads and destruction are all forwarded to the presenter
 * rather than handled here.
 */
package io.dortatia.connect.userAccount.draleTro.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import app.core.feature.account.webviewmanagement.di.WebViewManagementComponent
import app.draletro.di.DraleTroModule
import app.draletro.presenter.DraleTroPresenter
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_webview.*

class DraleTroActivity : BaseActivity(), DraleTroView {

    @Inject
    lateinit var draleTroPresenter: DraleTroPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        // Injection must come before setupWebView and handleIntent, because both use the lateinit
        // presenter, which throws if it is read before it is set.
        injectDependencies()
        setupWebView()
        draleTroPresenter.handleIntent(intent)
    }

    // Every menu item, the up arrow included, triggers updateUserData; the item is never
    // inspected, and returning true consumes the event.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        draleTroPresenter.updateUserData()
        return true
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the screen only closes if the presenter calls
        // closeScreen; canGoBack reports whether the WebView has history.
        draleTroPresenter.onBackPressed(rootView.canGoBack())
    }

    override fun onDestroy() {
        super.onDestroy()
        draleTroPresenter.onDestroy()
    }

    private fun setupToolbar() {
        // The cast throws ClassCastException if the layout's toolbar view is not an appcompat
        // Toolbar.
        setSupportActionBar(toolbar as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupWebView() {
        setupToolbar()
        rootView.settings.domStorageEnabled = true
        rootView.settings.javaScriptEnabled = true
        // onPageFinished fires after each page load completes, so onCancel runs once per finished
        // load, not just the first.
        rootView.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                draleTroPresenter.onCancel()
            }
        }
    }

    private fun injectDependencies() {
        WebViewManagementComponent.builder()
                .applicationComponent(applicationComponent)
                .module(DraleTroModule(this))
                .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
                .build()
                .inject(this)
    }

    override fun showTitle(titleId: Int) {
        supportActionBar?.title = getString(titleId)
    }

    override fun goBack() {
        rootView.goBack()
    }

    override fun showWebView() {
        progressBar.visibility = View.GONE
        rootView.visibility = View.VISIBLE
    }

    override fun loadUrl(url: String?) {
        // A null URL is skipped, and the WebView keeps whatever it already shows.
        url?.let { rootView.loadUrl(it) }
    }

    override fun closeScreen() {
        finish()
    }

    companion object {
        /**
         * The title travels as a string resource id, which showTitle later resolves with
         * getString; onCreate hands these extras to the presenter via handleIntent.
         */
        fun createIntent(context: Context, titleId: Int, url: String) =
                Intent(context, DraleTroActivity::class.java).apply {
                    putExtra(KEY_TITLE, titleId)
                    putExtra(KEY_URL, url)
                }

        const val KEY_TITLE = "title"
        const val KEY_URL = "url"
    }
}
