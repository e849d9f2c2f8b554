/*
 * Lists the legal documents and lets a presenter decide how each one opens: as a bundled file or
 * as a web page, both shown by the web view screen under a title resource. Row taps and the
 * toolbar's home arrow go to the presenter. The presenter answers through close, openLocalFile or
 * openWebPage. onCreate inflates the layout, then configures the toolbar and listeners, and
 * injects the presenter last.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.di.LegalComponent
import app.legal.di.LegalModule
import app.legal.presenter.LegalPresenter
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_legal.*

class LegalActivity : BaseActivity(), LegalView {

    // Listeners are attached before injection; this works because the lambdas read the field only
    // when tapped, after onCreate has finished.
    @Inject
    internal lateinit var legalPresenter: LegalPresenter

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(getString(R.string.legal))
        }
    }

    // Toolbar setup also happens here, so no separate call in onCreate is needed.
    private fun setupClickListeners() {
        setupToolbar()
        legalMenuItemPrivacy.setOnClickListener { legalPresenter.showPrivacy() }
        legalMenuItemTerms.setOnClickListener { legalPresenter.showTerms() }
        legalMenuItemLicences.setOnClickListener { legalPresenter.showLicenses() }
        legalMenuItemImprint.setOnClickListener { legalPresenter.showImprint() }
    }

    private fun injectDependencies() {
        LegalComponent.builder()
            .applicationComponent(applicationComponent)
            .legalModule(LegalModule(this))
            .build()
            .inject(this)
    }

    // setContentView must precede setupClickListeners, which looks up the toolbar and menu rows
    // from the layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal)
        setupClickListeners()
        injectDependencies()
    }

    override fun close() {
        finish()
    }

    // The title resource id is handed to the web view screen along with the asset file name.
    override fun openLocalFile(titleResourceId: Int, fileName: String) {
        val intent = WebViewScreenActivity.createFileIntent(this, titleResourceId, fileName)
        startActivity(intent)
    }

    override fun openWebPage(titleResourceId: Int, url: String) {
        val intent = WebViewScreenActivity.createUrlIntent(this, titleResourceId, url)
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home is routed through the presenter, which calls close to finish the activity.
        if (item.itemId == android.R.id.home) {
            legalPresenter.close()
        }

        // The base handling still runs for every item, including home after the presenter has
        // handled it.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, LegalActivity::class.java)
        }
    }
}
