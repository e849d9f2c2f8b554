/*
 * Screen operations the presenter calls: title, WebView display, URL loading, back navigation,
 * closing.
 */
package io.dortatia.connect.userAccount.draleTro.view

interface DraleTroView {
    fun showTitle(titleId: Int)
    fun showWebView()
    fun loadUrl(url: String?)
    fun goBack()
    fun closeScreen()

    companion object
}
