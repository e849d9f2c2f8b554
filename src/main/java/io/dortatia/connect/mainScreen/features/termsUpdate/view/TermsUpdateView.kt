/*
 * Declares what a terms update screen offers: resetting both checkboxes, showing or hiding its
 * button, and opening a document page.
 */
package io.dortatia.connect.mainScreen.features.termsUpdate.view

import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface TermsUpdateView : MainScreenViewMixin {
    fun clearCheckboxes()
    fun showActionButton()
    fun hideActionButton()
    fun openWebViewScreen(titleResourceId: Int, url: String)
}
