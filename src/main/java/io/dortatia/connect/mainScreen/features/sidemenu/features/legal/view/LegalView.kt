package io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view

/**
 * Callbacks a legal presenter uses to close the screen or open a document.
 */
interface LegalView {
    fun close()
    fun openLocalFile(titleResourceId: Int, assetFileName: String)
    fun openWebPage(titleResourceId: Int, url: String)
}
