/*
 * Maps legal menu choices to pages shown by LegalView. Terms, privacy and imprint are remote pages
 * whose URLs UrlFactory builds from endpoint names. Licenses come from a bundled HTML asset, and
 * each page is paired with a string resource for its title.
 */
package app.legal.presenter

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalView
import io.dortatia.connect.utils.app.UrlFactory
import javax.inject.Inject

class LegalPresenterImpl @Inject constructor(private val legalView: LegalView,
                         private val urlCreatorHelper: UrlFactory) : LegalPresenter {

    override fun close() {
        legalView.close()
    }

    override fun showTerms() {
        val url = urlCreatorHelper.buildEndpointUrl("terms")
        legalView.openWebPage(R.string.terms_and_conditions_legal, url)
    }

    override fun showPrivacy() {
        val url = urlCreatorHelper.buildEndpointUrl("privacy")
        legalView.openWebPage(R.string.data_protection_declaration, url)
    }

    override fun showLicenses() {
        // Uses openLocalFile rather than openWebPage because the page ships inside the app.
        legalView.openLocalFile(R.string.sources, LICENSES_URL)
    }

    override fun showImprint() {
        val url = urlCreatorHelper.buildEndpointUrl("imprint")
        legalView.openWebPage(R.string.imprint, url)
    }

    companion object {
        private const val LICENSES_URL = "file:///android_asset/open_source_licenses.html"
    }

}
