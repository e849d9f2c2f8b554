package app.raltalor.presentation

interface RaltaLorContract {
  fun handleWebViewPayload(payload: String?)
  fun openMainScreen()
  fun setProgressVisible(visible: Boolean)
  fun loadAuthPage()
  fun loadUrl(url: String?)
}
