/*
 * Declares one bind operation that accepts a TermsUpdateLayout instance.
 */
package app.terms.update.di

import io.dortatia.connect.mainScreen.features.termsUpdate.view.TermsUpdateLayout

interface TermsUpdateBinder {
    fun bind(layout: TermsUpdateLayout)
}
