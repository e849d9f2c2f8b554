package app.contact.presenter

import android.app.Application
import android.content.Intent
import app.config.AppConfiguration
import app.error.presenter.ErrorDialogPresenter
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactView
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogManager

/**
 * Fills the contact screen from AppConfiguration and turns taps into intents. When no app can
 * handle an intent, the user sees a titled error dialog instead.
 */
class ContactPresenterImpl(
        private val contactView: ContactView,
        private val appConfig: AppConfiguration,
        private val intentHelper: IntentFactory,
        private val application: Application,
        dialogHelper: DialogManager
) : ErrorDialogPresenter(dialogHelper), ContactPresenter {

    /**
     * Each section gets its enabled flag together with its value, so the view decides visibility
     * itself.
     */
    override fun loadContactDetails() {
        contactView.showEmail(appConfig.isEmailEnabled(), appConfig.getEmail())
        contactView.showWebsite(appConfig.isWebsiteEnabled(), appConfig.getWebsiteUrl())
        showContactDetails()
        applyFeatureVisibility()
    }

    private fun showContactDetails() {
        contactView.showHotline(
                enabled = appConfig.isHotlineEnabled(),
                number = appConfig.getHotlineNumber(),
                label = appConfig.getHotlineLabel(),
                isOpen = appConfig.isHotlineOpen(),
                isFree = appConfig.isHotlineFree()
        )
    }

    /**
     * The support section is shown when any of contact, live chat or FAQ is enabled. It is hidden
     * only when all three are off.
     */
    private fun applyFeatureVisibility() {
        contactView.showSupportSection(
                appConfig.isContactEnabled()
                        || appConfig.isLiveChatEnabled()
                        || appConfig.isFaqEnabled()
        )
        contactView.showLiveChat(appConfig.isLiveChatEnabled(), appConfig.getLiveChatUrl())
        contactView.showContactName(appConfig.isContactEnabled(), appConfig.getContactName())
        contactView.showFaq(appConfig.isFaqEnabled(), appConfig.getFaqUrl())
    }

    override fun sendEmail() {
        val email = appConfig.getEmail()
        // The configured address goes into the mailto: URI as is, without encoding.
        val intent = intentHelper.createIntent(Intent.ACTION_SENDTO, "mailto:$email")
        openIntentOrShowError(intent, R.string.no_email_app_error_title, R.string.no_email_app_error_message)
    }

    /**
     * Checking resolution first avoids starting an intent that no installed app handles. The
     * dialog texts name the missing kind of app.
     */
    private fun openIntentOrShowError(intent: Intent, titleResId: Int, messageResId: Int) {
        if (intentHelper.canResolve(intent)) {
            contactView.openActivity(intent)
        } else {
            val title = application.getString(titleResId)
            val errorMessage = application.getString(messageResId)
            showTitledDialog(title, errorMessage)
        }
    }

    override fun openHelpUrl() {
        openUrl(appConfig.getHelpUrl())
    }

    private fun openUrl(rawUrl: String) {
        // Addresses without a scheme get http:// so a browser can handle them
        val webUrl = if (!rawUrl.startsWith("http://") && !rawUrl.startsWith("https://")) "http://$rawUrl" else rawUrl
        val intent = intentHelper.createIntent(Intent.ACTION_VIEW, webUrl)
        openIntentOrShowError(intent, R.string.no_browser_app_error_title, R.string.no_browser_app_error_message)
    }

    override fun openSupportUrl() {
        openUrl(appConfig.getSupportUrl())
    }

    override fun openTermsUrl() {
        openUrl(appConfig.getTermsUrl())
    }

    override fun openPrivacyUrl() {
        openUrl(appConfig.getWebsiteUrl())
    }

    override fun openImprintUrl() {
        openUrl(appConfig.getImprintUrl())
    }

    override fun callPhone() {
        val phoneNumber = appConfig.getHotlineNumber()
        // The number goes into a tel: URI unchanged. ACTION_VIEW opens it in a dialer rather than
        // placing the call directly.
        val intent = intentHelper.createIntent(Intent.ACTION_VIEW, "tel:$phoneNumber")
        openIntentOrShowError(intent, R.string.no_phone_app_error_title, R.string.no_phone_app_error_message)
    }

}
