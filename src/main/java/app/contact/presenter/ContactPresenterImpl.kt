/*
 * Fills the contact screen from AppConfiguration and turns its taps into outgoing intents for
 * email, browser and phone. loadContactDetails pushes each section's visibility flag and text to
 * ContactView in one pass. Each action builds an intent with IntentFactory and passes it to
 * openIntentOrShowError. That method starts the intent only if some app can resolve it, and
 * otherwise shows a titled error dialog inherited from ErrorDialogPresenter.
 */
package app.contact.presenter

import android.app.Application
import android.content.Intent
import app.core.common.config.AppConfiguration
import app.error.presenter.ErrorDialogPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogManager
import javax.inject.Inject

class ContactPresenterImpl @Inject constructor(
        private val contactView: ContactView,
        private val appConfig: AppConfiguration,
        private val intentHelper: IntentFactory,
        private val application: Application,
        dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), ContactPresenter {

    override fun loadContactDetails() {
        contactView.showEmail(appConfig.isEmailAvailable, appConfig.contactEmail)
        contactView.showWebsite(appConfig.isWebsiteAvailable, appConfig.contactWebsite)
        showContactDetails()
        applyFeatureVisibility()
    }

    private fun showContactDetails() {
        contactView.showHotline(
                showLayout = appConfig.isContactHotlineAvailable,
                hotlineNumber = appConfig.contactHotlineNumber,
                hotlineHours = appConfig.contactHotlineWorkingTimes,
                showHotlineWorkingTimesText = appConfig.isContactHotlineWorkingTimesTextAvailable,
                showHotlineWorkingTimesLink = appConfig.isContactHotlineWorkingTimesLinkAvailable
        )
    }

    private fun applyFeatureVisibility() {
        // The section is shown when at least one of Twitter, Facebook or Instagram is available.
        // For example, with only Facebook on, it gets true, while the Twitter and Instagram rows
        // below get false.
        contactView.showSupportSection(
                appConfig.isTwitterAvailable
                        || appConfig.isFacebookAvailable
                        || appConfig.isInstagramAvailable
        )
        // Each row takes one network's flag and display name: live chat uses Facebook, contact
        // name uses Twitter and FAQ uses Instagram.
        contactView.showLiveChat(appConfig.isFacebookAvailable, appConfig.contactFacebookDisplayName)
        contactView.showContactName(appConfig.isTwitterAvailable, appConfig.contactTwitterDisplayName)
        contactView.showFaq(appConfig.isInstagramAvailable, appConfig.contactInstagramDisplayName)
    }

    override fun sendEmail() {
        val email = appConfig.contactEmail
        // ACTION_SENDTO with a mailto: URI targets email apps; the configured address is appended
        // after the scheme.
        val intent = intentHelper.createIntent(Intent.ACTION_SENDTO, "mailto:$email")
        openIntentOrShowError(intent, R.string.no_email_app_error_title, R.string.no_email_app_error_message)
    }

    private fun openIntentOrShowError(intent: Intent, titleResId: Int, messageResId: Int) {
        // Resolution is checked first so an intent nobody can handle is never started. Title and
        // message resources are read through the Application only on this failure path.
        if (intentHelper.canResolve(intent)) {
            contactView.openActivity(intent)
        } else {
            val title = application.getString(titleResId)
            val errorMessage = application.getString(messageResId)
            showTitledDialog(title, errorMessage)
        }
    }

    /**
     * Opens the hotline working-times link, passed through openUrl's scheme check.
     */
    override fun openHelpUrl() {
        openUrl(appConfig.contactHotlineWorkingTimesLink)
    }

    private fun openUrl(rawUrl: String) {
        // Addresses without a scheme get http:// so a browser can handle them
        val webUrl = if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")) "http://$rawUrl" else rawUrl
        // The chosen app is decided by the ACTION_VIEW intent, so the error pair below is the
        // browser one.
        val intent = intentHelper.createIntent(Intent.ACTION_VIEW, webUrl)
        openIntentOrShowError(intent, R.string.no_browser_app_error_title, R.string.no_browser_app_error_message)
    }

    /**
     * The support, terms, privacy and imprint actions open the Instagram link, Facebook link,
     * contact website and Twitter link respectively.
     */
    override fun openSupportUrl() {
        openUrl(appConfig.contactInstagramLink)
    }

    override fun openTermsUrl() {
        openUrl(appConfig.contactFacebookLink)
    }

    override fun openPrivacyUrl() {
        openUrl(appConfig.contactWebsite)
    }

    override fun openImprintUrl() {
        openUrl(appConfig.contactTwitterLink)
    }

    override fun callPhone() {
        val phoneNumber = appConfig.contactHotlineNumber
        // The hotline number is sent as a tel: URI with ACTION_VIEW; if no app handles it, the
        // phone error dialog appears.
        val intent = intentHelper.createIntent(Intent.ACTION_VIEW, "tel:$phoneNumber")
        openIntentOrShowError(intent, R.string.no_phone_app_error_title, R.string.no_phone_app_error_message)
    }

}
