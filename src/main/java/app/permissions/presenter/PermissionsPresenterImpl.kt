/*
 * Connects the permissions screen's tracking switch to AnalyticsController. showPermissionStatus
 * reads the current state into the switch, and setTrackingEnabled writes the user's choice back.
 */
package app.permissions.presenter

import app.core.common.analytics.controller.AnalyticsController
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsView
import javax.inject.Inject

class PermissionsPresenterImpl @Inject constructor(
        private val permissionsView: PermissionsView,
        private val analyticsController: AnalyticsController)
    : PermissionsPresenter {

    override fun showPermissionStatus() {
        permissionsView.setSwitchChecked(analyticsController.isTrackingEnabled())
    }

    override fun setTrackingEnabled(enabled: Boolean) {
        // Enabling and disabling are separate controller calls; the presenter stores no state of
        // its own.
        if (enabled) {
            analyticsController.enableTracking()
        } else {
            analyticsController.disableTracking()
        }
    }

    override fun close() {
        permissionsView.close()
    }

}
