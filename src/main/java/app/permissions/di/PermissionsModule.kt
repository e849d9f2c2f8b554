package app.permissions.di

import app.permissions.presenter.PermissionsPresenter
import app.permissions.presenter.PermissionsPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsView

/**
 * Holds the permissions view and binds PermissionsPresenter to PermissionsPresenterImpl for
 * injection.
 */
class PermissionsModule(private val permissionsView: PermissionsView) {

    fun getPermissionsView() = permissionsView

    fun providePermissionsPresenter(permissionsPresenter: PermissionsPresenterImpl): PermissionsPresenter =
            permissionsPresenter

}
