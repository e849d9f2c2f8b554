/*
 * Vertical side menu whose items each pass a click to SideMenuPresenterView, while the presenter
 * decides which items are visible, which screen opens and when the developer dialogs appear.
 * Construction inflates feature_side_menu, sets orientation and background, attaches every
 * listener, and then starts the presenter and asks it to refresh the menu. Screens open through
 * openActivity, using intents built by each target activity's createIntent. One Dialog instance
 * serves both the server chooser and the custom splash chooser. Each show call replaces its
 * content, and dismissDialog cancels whichever one is open.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.di.SideMenuComponent
import sidemenu.di.SideMenuModule
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalActivity
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsActivity
import app.sidemenu.presenter.SideMenuPresenterView
import io.dortatia.connect.userAccount.draleTro.view.DraleTroActivity
import io.dortatia.connect.webViewScreen.view.WebViewScreenActivity
import javax.inject.Inject
import kotlinx.android.synthetic.main.dialog_custom_splash.*
import kotlinx.android.synthetic.main.dialog_server.*
import kotlinx.android.synthetic.main.feature_side_menu.view.*

class SideMenuLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), SideMenuView {

    @Inject
    lateinit var sideMenuPresenter: SideMenuPresenterView

    // Created once with the view's context and reused; setContentView in the show methods swaps
    // its layout.
    private val dialog = Dialog(getContext())
    // Shared by the four server buttons, which the presenter tells apart by the clicked view's id.
    // The custom URL field is read on every click, so a preset button also sends whatever text is
    // typed there.
    private val onItemClickListener = android.view.View.OnClickListener { v ->
        val url = dialog.customUrl.text.toString()
        sideMenuPresenter.onEnvironmentSelected(v.id, url)
    }

    // The property initializers above run before this block, so dialog and onItemClickListener
    // already exist when setUp runs.
    init {
        setUp(context)
    }

    private fun setUp(context: Context) {
        // Must come first, because the steps below read the inflated item views and the lateinit
        // sideMenuPresenter.
        inflateLayout(this, context)

        configureOrientation()
        setUpClickListeners()

        // Runs last so the presenter's show and hide calls land on views whose listeners are
        // already set. start sets up the reset and destroy subscriptions first.
        sideMenuPresenter.start()
        sideMenuPresenter.refreshMenu()
    }

    private fun configureOrientation() {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.color.background_primary)
    }

    // Each listener only passes the click to the presenter with no arguments; visibility and
    // navigation are decided there.
    private fun setUpClickListeners() {
        serviceDisruptionsItem.setOnClickListener { sideMenuPresenter.openServiceDisruptions() }
        accessibilityItem.setOnClickListener { sideMenuPresenter.openAccessibility() }
        ticketShopItem.setOnClickListener { sideMenuPresenter.openTicketShop() }
        accountManagementItem.setOnClickListener { sideMenuPresenter.openAccountManagement() }
        clearUserSessionItem.setOnClickListener { sideMenuPresenter.clearUserSession() }
        feedbackItem.setOnClickListener { sideMenuPresenter.openFeedback() }
        faqItem.setOnClickListener { sideMenuPresenter.openFaq() }
        ownAppPageItem.setOnClickListener { sideMenuPresenter.openOwnAppPage() }
        aboutItem.setOnClickListener { sideMenuPresenter.openAbout() }
        closeMenuItem.setOnClickListener { sideMenuPresenter.closeMenu() }
        developerSettingsItem.setOnClickListener { sideMenuPresenter.openDeveloperSettings() }

        // These two labels are clickable as well, and what a click does is left to the presenter.
        appVersionText.setOnClickListener { sideMenuPresenter.showAppVersion() }
        environmentLabel.setOnClickListener { sideMenuPresenter.setEnvironmentLabel() }
    }

    // Injects this layout from mainScreenComponent through SideMenuModule, which receives the
    // layout itself.
    override fun View.onLayoutInflated() {
        SideMenuComponent.builder()
                .dependencies(mainScreenComponent)
                .module(SideMenuModule(this@SideMenuLayout))
                .build()
                .inject(this@SideMenuLayout)
    }

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_side_menu
    }

    // Each show and hide method changes exactly one view, so go by the view it touches.
    // showHelpItem and hideLogoutItem both act on accountManagementItem, the notifications pair
    // acts on clearUserSessionItem, and hideLanguageItem acts on developerSettingsItem.
    override fun showHelpItem() {
        accountManagementItem.setVisibility(VISIBLE)
    }

    override fun showNotificationsItem() {
        clearUserSessionItem.setVisibility(VISIBLE)
    }

    override fun hideLanguageItem() {
        developerSettingsItem.setVisibility(GONE)
    }

    override fun hideProfileItem() {
        ticketShopItem.setVisibility(GONE)
    }

    override fun openDraleTro(titleId: Int, url: String) {
        openActivity(DraleTroActivity.createIntent(context, titleId, url))
    }

    override fun setPermissionsSwitch (trackingState: Boolean) {
        // The state is set before this call attaches its listener, so on the first call the value
        // is not reported back. Each call replaces the listener, and the new one sends every later
        // toggle to the presenter.
        permissions_switch.isChecked = trackingState
        permissions_switch.setOnCheckedChangeListener { compoundButton, onOrOff -> sideMenuPresenter.onLeakCanaryToggled(onOrOff) }
    }

    override fun showServerDialog(url: String?) {
        // The string template prints a null url as "Current: null".
        val providedText = "Current: $url"
        dialog.setContentView(R.layout.dialog_server)
        dialog.setTitle("Choose a server...")
        dialog.currentServerLabel.setText(providedText)
        // All four buttons share one listener and are told apart by view id.
        dialog.staging.setOnClickListener(onItemClickListener)
        dialog.debassign.setOnClickListener(onItemClickListener)
        dialog.stable.setOnClickListener(onItemClickListener)
        dialog.customUrlButton.setOnClickListener(onItemClickListener)
        dialog.show()
    }

    override fun showCustomSplashDialog(url: String?) {
        val providedText = "Current: $url"
        dialog.setContentView(R.layout.dialog_custom_splash)
        dialog.setTitle("Choose a custom splash animation...")
        dialog.currentSplashLabel.setText(providedText)
        // The inner url shadows the parameter and holds the typed text. The dialog stays open
        // unless the presenter calls dismissDialog.
        dialog.customSplashUrlButton.setOnClickListener {
            val url = dialog.customSplashUrl.text.toString()
            sideMenuPresenter.setCustomUrl(url)
        }
        dialog.show()
    }

    override fun showLogoutItem() {
        logoutItem.setVisibility(VISIBLE)
    }

    override fun hideAccountSection() {
        aboutItem.setVisibility(GONE)
    }

    override fun openPermissions() {
        openActivity(PermissionsActivity.createIntent(context))
    }

    override fun hideHeaderItem() {
        serviceDisruptionsItem.setVisibility(GONE)
    }

    override fun openContact() {
        openActivity(ContactActivity.createIntent(context))
    }

    override fun openAccountManagement() {
        openActivity(AccountManagementActivity.createIntent(context))
    }

    override fun openLegal() {
        openActivity(LegalActivity.createIntent(context))
    }

    override fun openWebViewScreen(titleId: Int, url: String) {
        openActivity(WebViewScreenActivity.createIntent(context, titleId, url))
    }

    override fun dismissDialog() {
        // Closes whichever layout the shared dialog currently shows.
        dialog.cancel()
    }

    override fun hideNotificationsItem() {
        clearUserSessionItem.setVisibility(GONE)
    }

    override fun openActivity(intent: Intent) {
        // Uses the layout's context, and every open method above goes through here.
        context.startActivity(intent)
    }

    override fun hideAccountItem() {
        ownAppPageItem.setVisibility(GONE)
    }

    override fun hideHelpItem() {
        faqItem.setVisibility(GONE)
    }

    override fun hideAddItem() {
        accessibilityItem.setVisibility(GONE)
    }

    override fun hideLogoutItem() {
        accountManagementItem.setVisibility(GONE)
    }
}
