/*
 * Dagger module that returns the view passed to its constructor and maps the presenter interface
 * to its injected implementation, so each module instance serves one view.
 */
package app.sidemenu.header.di

import app.sidemenu.header.presenter.SideMenuHeaderPresenter
import app.sidemenu.header.presenter.SideMenuHeaderPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.view.SideMenuHeaderView

@Module
class SideMenuHeaderModule(private val sideMenuHeaderView: SideMenuHeaderView) {

    @Provides
    fun provideView(): SideMenuHeaderView {
        return sideMenuHeaderView
    }

    @Provides
    fun providePresenter(sideMenuHeaderPresenter: SideMenuHeaderPresenterImpl): SideMenuHeaderPresenter {
        return sideMenuHeaderPresenter
    }
}
