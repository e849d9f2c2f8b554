/*
 * Actions the permissions screen can ask of its presenter.
 */
package app.permissions.presenter

interface PermissionsPresenter {

    fun showPermissionStatus()
    fun setTrackingEnabled(enabled: Boolean)
    fun close()

}
