package io.dortatia.connect.webViewScreen.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import io.dortatia.connect.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * Plain in-app web page (content pages, links, bundled asset files) under a titled toolbar. Unlike
 * DraleTroActivity it does nothing when it closes.
 */
class WebViewScreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(io.dortatia.connect.freyung.R.layout.activity_webview)

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(intent.getIntExtra(KEY_TITLE, 0))

        rootView.settings.domStorageEnabled = true
        rootView.settings.javaScriptEnabled = true
        rootView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
                rootView.visibility = View.VISIBLE
            }
        }
        intent.getStringExtra(KEY_URL)?.let { rootView.loadUrl(it) }
    }

    // The up arrow closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    // Back walks the page history first.
    override fun onBackPressed() {
        if (rootView.canGoBack()) rootView.goBack() else super.onBackPressed()
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_URL = "url"
        private const val ASSET_PREFIX = "file:///android_asset/"

        /**
         * titleId is a string resource id; url is any web address.
         */
        fun createIntent(context: Context, titleId: Int, url: String): Intent =
            Intent(context, WebViewScreenActivity::class.java).apply {
                putExtra(KEY_TITLE, titleId)
                putExtra(KEY_URL, url)
            }

        fun createUrlIntent(context: Context, titleId: Int, url: String): Intent =
            createIntent(context, titleId, url)

        /**
         * fileName is a bundled asset, given by name or as a file:///android_asset/ URL.
         */
        fun createFileIntent(context: Context, titleId: Int, fileName: String): Intent =
            createIntent(context, titleId, if (fileName.startsWith(ASSET_PREFIX)) fileName else ASSET_PREFIX + fileName)
    }
}
