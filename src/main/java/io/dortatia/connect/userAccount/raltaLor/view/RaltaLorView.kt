/*
 * Presenter-driven web auth screen: page loading, JavaScript, back navigation, exit to main
 * screen.
 */
package io.dortatia.connect.userAccount.raltaLor.view

interface RaltaLorView {
    fun showWebView()
    fun loadUrl(url: String)
    fun evaluateJavascript(javascript: String)
    fun closeScreen()
    fun openMainScreen()
    fun goBack()
}
