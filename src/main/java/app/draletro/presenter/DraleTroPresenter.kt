/*
 * Actions the DraleTro screen hands to its presenter.
 */
package app.draletro.presenter

import android.content.Intent

interface DraleTroPresenter {
    fun updateUserData()
    fun onBackPressed(canGoBack: Boolean)
    fun onCancel()
    fun onDestroy()
    fun handleIntent(intent: Intent)
}
