/*
 * Operations that a web-view login screen calls on its presenter.
 */
package app.raltalor.presentation

interface RaltaLorContract {
  fun handleWebViewPayload(payload: String?)
  fun onDestroy()
  fun onBackPressed(canGoBack: Boolean)
  fun loadAuthPage()
  fun loadUrl(url: String?)
}
