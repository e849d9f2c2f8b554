/*
 * Declares loading, teardown and back-navigation calls for user account presenters.
 */
package app.userAccount.base.presenter

interface BaseUserAccountContract {
    fun setLoading(loading: Boolean)
    fun onDestroy()
    fun onBackClicked()
}
