package calvotec.di

import app.core.modules.mainscreen.features.sidemenu.features.accountmanagement.fragments.accountdeletedconfirmed.presenter.AccountDeletedConfirmedPresenter
import app.core.modules.mainscreen.features.sidemenu.features.accountmanagement.fragments.accountdeletedconfirmed.presenter.AccountDeletedConfirmedPresenterContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecView

/**
 * Binds the confirmation screen's view and presenter contract for injection.
 */
@Module
class CalvoTecModule(private val calvoTecView: CalvoTecView) {

    /**
     * Every request for the view gets the instance passed to the constructor.
     */
    @Provides
    fun getCalvoTecView(): CalvoTecView = calvoTecView

    /**
     * Requests for the contract resolve to AccountDeletedConfirmedPresenter.
     */
    @Provides
    fun providePresenter(
        calvoTecPresenter: AccountDeletedConfirmedPresenter
    ): AccountDeletedConfirmedPresenterContract = calvoTecPresenter
}
