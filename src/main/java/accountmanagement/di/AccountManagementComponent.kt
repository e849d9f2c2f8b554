package accountmanagement.di

import app.core.modules.analytics.AnalyticsSender
import app.core.modules.data.source.AppDataSource
import app.core.modules.mainscreen.features.sidemenu.features.accountmanagement.interactor.AccountManagementInteractorContract
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity
import io.dortatia.connect.utils.app.ui.ViewHelper

/**
 * Provision methods expose these objects to dependents. inject fills the activity's injected
 * fields.
 */
interface AccountManagementComponent {

    fun bookingInteractor(): BookingInteractor

    fun appDataSource(): AppDataSource

    fun userAccountRepository(): UserAccountRepository

    fun analyticsSender(): AnalyticsSender

    fun userAccountPersisterHelper(): UserAccountPersisterHelper

    fun accountManagementInteractor(): AccountManagementInteractorContract

    /**
     * Call before the activity reads its injected fields.
     */
    fun inject(accountManagementActivity: AccountManagementActivity)

    fun viewHelper(): ViewHelper
}
