/*
 * Declares what the account management screen can obtain: a booking interactor, error mapping, the
 * user account repository and persister, analytics, the deletion API and a dialog manager. It also
 * has an inject method that takes the AccountManagementActivity. The interface itself names no
 * scope or module.
 */
package accountmanagement.di

import app.account.deletion.api.AccountDeletionApi
import app.core.common.analytics.AnalyticsSender
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.errors.mapper.ErrorMapper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.view.AccountManagementActivity
import io.dortatia.connect.utils.dialog.DialogManager

interface AccountManagementComponent {

    fun provideBookingInteractor(): BookingInteractor

    fun provideErrorMapper(): ErrorMapper

    fun provideAccountRepository(): UserAccountRepository

    fun provideAnalyticsSender(): AnalyticsSender

    fun provideUserAccountPersister(): UserAccountPersisterHelper

    fun provideAccountManagementPresenter(): AccountDeletionApi

    fun inject(accountManagementActivity: AccountManagementActivity)

    fun provideDialogHelper(): DialogManager
}
