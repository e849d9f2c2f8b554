package sidemenu.di

import android.app.Application
import app.sidemenu.presenter.SideMenuPresenter
import app.sidemenu.presenter.SideMenuPresenterView
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.AppRestarter
import io.dortatia.connect.utils.FeatureToggle
import io.dortatia.connect.mainScreen.features.sidemenu.view.SideMenuView

/**
 * Provides the given view and binds the presenter contract.
 */
@Module
class SideMenuModule(private val sideMenuView: SideMenuView) {

    @Provides
    fun getSideMenuView(): SideMenuView = sideMenuView

    /**
     * Requests for the presenter view resolve to SideMenuPresenter.
     */
    @Provides
    fun providePresenter(sideMenuPresenter: SideMenuPresenter): SideMenuPresenterView = sideMenuPresenter

    // The app graph builds these too but does not expose them to the main screen.
    @Provides
    fun provideAppRestarter(application: Application): AppRestarter = AppRestarter(application)

    @Provides
    fun provideFeatureToggle(): FeatureToggle = FeatureToggle()
}
