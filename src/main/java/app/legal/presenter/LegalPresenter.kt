/*
 * Actions the legal screen can ask of its presenter.
 */
package app.legal.presenter

interface LegalPresenter {

    fun showTerms()
    fun showPrivacy()
    fun showLicenses()
    fun showImprint()
    fun close()

}
