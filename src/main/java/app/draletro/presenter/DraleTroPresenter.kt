package app.draletro.presenter

import android.content.Intent

/**
 * Actions the web view management screen forwards to its presenter.
 */
interface DraleTroPresenter {
    fun updateUserData()
    fun onRefresh(refreshWebView: Boolean)
    fun onCancel()
    fun onBackPressed()
    fun handleIntent(intent: Intent)
}
