package accountmanagement.di

import app.account.deletion.api.AccountDeletionApi
import app.account.deletion.api.AccountDeletionApiImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementView

@Module
class AccountManagementModule(private val accountManagementView: AccountManagementView) {

    /**
     * Requests for the deletion API resolve to AccountDeletionApiImpl, which Dagger must know how
     * to build.
     */
    @Provides
    fun provideInteractor(accountManagementInteractor: AccountDeletionApiImpl): AccountDeletionApi =
        accountManagementInteractor
}
