/*
 * Dagger module that returns the CalvoTecView passed to its constructor and binds
 * AccountDeletionCallback to AccountDeletionHandler. Dagger itself must be able to create the
 * AccountDeletionHandler instance.
 */
package calvotec.di

import app.account.deletion.flow.AccountDeletionCallback
import app.account.deletion.flow.AccountDeletionHandler
import dagger.Module
import dagger.Provides
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecView

@Module
class CalvoTecModule(private val calvoTecView: CalvoTecView) {

    @Provides
    fun getCalvoTecView(): CalvoTecView = calvoTecView

    /**
     * Requests for the callback resolve to AccountDeletionHandler.
     */
    @Provides
    fun providePresenter(
        calvoTecPresenter: AccountDeletionHandler
    ): AccountDeletionCallback = calvoTecPresenter
}
