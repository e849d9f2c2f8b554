package accountmanagement.di

import app.core.modules.mainscreen.features.sidemenu.features.accountmanagement.interactor.AccountManagementInteractor
import app.core.modules.mainscreen.features.sidemenu.features.accountmanagement.interactor.AccountManagementInteractorContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementView

@Module
class AccountManagementModule(private val accountManagementView: AccountManagementView) {

    /**
     * Requests for the contract resolve to AccountManagementInteractor, which Dagger must know how
     * to build.
     */
    @Provides
    fun provideInteractor(accountManagementInteractor: AccountManagementInteractor): AccountManagementInteractorContract =
        accountManagementInteractor
}
