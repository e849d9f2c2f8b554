/*
 * Shows contact and support details as a passive view that an injected presenter drives through
 * the ContactView callbacks. The presenter decides which rows are visible and what text they
 * carry, and it handles each tap. onCreate inflates the layout, injects the presenter, wires the
 * click listeners and asks for the details, and only then configures the toolbar. Navigation to
 * other screens or apps comes back as a ready intent passed to openActivity.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import io.dortatia.connect.base.ui.BaseActivity
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.di.ContactComponent
import app.contact.di.ContactModule
import app.contact.presenter.ContactPresenter
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.asVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseActivity(), ContactView {

    // Filled by injectDependencies; setupClickListeners reads it directly, so injection must come
    // first.
    @Inject
    internal lateinit var contactPresenter: ContactPresenter

    private fun setupToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(getString(R.string.contact))
        }
    }

    // Besides wiring taps, this calls loadContactDetails, so presenter callbacks into the show
    // methods may arrive before setupToolbar has run.
    private fun setupClickListeners() {
        contactTollFree.setOnClickListener { contactPresenter.callPhone() }
        contactEmail.setOnClickListener { contactPresenter.sendEmail() }
        contactWebsite.setOnClickListener { contactPresenter.openHelpUrl() }
        contactLiveChatLayout.setOnClickListener { contactPresenter.openTermsUrl() }
        contactContactNameLayout.setOnClickListener { contactPresenter.openImprintUrl() }
        contactWebLink.setOnClickListener { contactPresenter.openPrivacyUrl() }
        contactFaqLayout.setOnClickListener{ contactPresenter.openSupportUrl() }
        contactPresenter.loadContactDetails()
    }

    private fun injectDependencies() {
        // A new component is built on each call and used only to inject this activity; it is not
        // kept.
        ContactComponent.builder()
            .applicationComponent(applicationComponent)
            .contactModule(ContactModule(this))
            .helpCenterLauncherFactory(HelpCenterLauncherFactory(this))
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)

        injectDependencies()
        setupClickListeners()
        setupToolbar()
    }

    // Every menu item, including the home arrow, simply closes the screen.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }

    // The presenter builds the intent; it is started unchanged.
    override fun openActivity(intent: Intent) {
        startActivity(intent)
    }

    override fun showEmail(showLayout: Boolean, emailAddress: String) {
        // The text is set even when the row is hidden, so a hidden row keeps the latest value.
        contactEmailLayout.visibility = showLayout.asVisibility
        contactEmailAddress.text = emailAddress
    }

    // Three flags act independently: the whole hotline row, the working-times text and the
    // contactWebsite view can each be shown or hidden on its own.
    override fun showHotline(showLayout: Boolean, hotlineNumber: String, hotlineHours: String, showHotlineWorkingTimesText: Boolean, showHotlineWorkingTimesLink: Boolean) {
        contactTollFreeLayout.visibility = showLayout.asVisibility
        contactTollFreeNumber.text = hotlineNumber
        contactTollFreeWorkingTimes.text = hotlineHours
        contactTollFreeWorkingTimes.visibility = showHotlineWorkingTimesText.asVisibility
        contactWebsite.visibility = showHotlineWorkingTimesLink.asVisibility
    }

    override fun showLiveChat(showLayout: Boolean, displayName: String) {
        contactLiveChatLayout.visibility = showLayout.asVisibility
        contactLiveChatLabel.text = displayName
    }

    override fun showFaq(showLayout: Boolean, displayName: String) {
        contactFaqLayout.visibility = showLayout.asVisibility
        contactFaqLabel.text = displayName
    }

    override fun showWebsite(showLayout: Boolean, websiteLink: String) {
        contactWebLink.visibility = showLayout.asVisibility
        contactWebLink.text = websiteLink
    }

    override fun showContactName(showLayout: Boolean, displayName: String) {
        contactContactNameLayout.visibility = showLayout.asVisibility
        contactContactNameLabel.text = displayName
    }

    override fun showSupportSection(shouldShow: Boolean) {
        // Hides or shows the section as a whole, regardless of the flags given to the individual
        // rows.
        contactSupportSection.visibility = shouldShow.asVisibility
    }

    companion object {

        /**
         * Plain explicit intent with no extras; the screen needs no input to start.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ContactActivity::class.java)
        }
    }
}
