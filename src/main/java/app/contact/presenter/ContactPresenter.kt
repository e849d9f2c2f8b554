/*
 * Actions the contact screen can ask of its presenter.
 */
package app.contact.presenter

interface ContactPresenter {

    fun loadContactDetails()
    fun sendEmail()
    fun openHelpUrl()
    fun openSupportUrl()
    fun openTermsUrl()
    fun openPrivacyUrl()
    fun openImprintUrl()
    fun callPhone()

}
