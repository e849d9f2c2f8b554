/*
 * Dagger module that supplies the permissions screen's view instance and binds
 * PermissionsPresenter to PermissionsPresenterImpl, which Dagger builds through its injected
 * constructor.
 */
package app.permissions.di

import app.permissions.presenter.PermissionsPresenter
import app.permissions.presenter.PermissionsPresenterImpl
import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsView
import dagger.Module
import dagger.Provides

@Module
class PermissionsModule(private val permissionsView: PermissionsView) {

    @Provides
    fun getPermissionsView() = permissionsView

    @Provides
    fun providePermissionsPresenter(permissionsPresenter: PermissionsPresenterImpl): PermissionsPresenter =
            permissionsPresenter

}
