/*
 * Contract for the terms update screen: accept button, consent checkbox and legal documents.
 */
package app.terms.update.presenter

import app.mainscreen.base.MainScreenStartable

interface TermsUpdatePresenter : MainScreenStartable {
    fun actionButtonClicked()
    fun setLegalDocumentsChecked(checked: Boolean)
    fun showTermsAndConditions()
    fun showPrivacyPolicy()
}
