package sidemenu.di

import app.sidemenu.presenter.SideMenuPresenter
import app.core.modules.mainscreen.features.sidemenu.presenter.SideMenuPresenterContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.view.SideMenuView

/**
 * Provides the given view and binds the presenter contract.
 */
@Module
class SideMenuModule(private val sideMenuView: SideMenuView) {

    @Provides
    fun getSideMenuView(): SideMenuView = sideMenuView

    /**
     * Requests for the contract resolve to SideMenuPresenter.
     */
    @Provides
    fun providePresenter(sideMenuPresenter: SideMenuPresenter): SideMenuPresenterContract = sideMenuPresenter
}
