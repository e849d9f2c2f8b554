package io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view

import android.content.Intent

/**
 * Callbacks a contact presenter uses to drive the screen: each show method pairs a visibility flag
 * with the text to display, openActivity starts a prepared intent, and showSupportSection toggles
 * the whole support block.
 */
interface ContactView {
    fun showEmail(showLayout: Boolean, emailAddress: String)
    fun showHotline(showLayout: Boolean, hotlineNumber: String, hotlineHours: String, showHotlineWorkingTimesText: Boolean, showHotlineWorkingTimesLink: Boolean)
    fun showLiveChat(showLayout: Boolean, displayName: String)
    fun showWebsite(showLayout: Boolean, websiteLink: String)
    fun showContactName(showLayout: Boolean, displayName: String)
    fun openActivity(intent: Intent)
    fun showFaq(showLayout: Boolean, displayString: String)
    fun showSupportSection(shouldShow: Boolean)
}
