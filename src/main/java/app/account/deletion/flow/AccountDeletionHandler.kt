/*
 * Ends the local session whichever way the deletion flow finishes, because both callbacks run the
 * same teardown.
 */
package app.account.deletion.flow

import app.auth.repository.UserAccountRepository
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecView

class AccountDeletionHandler(
    private val userAccountInteractor: UserAccountRepository,
    private val calvoTecView: CalvoTecView,
    private val bookingInteractor: BookingInteractor
) : AccountDeletionCallback {

    /**
     * The screen closes first, then local login and cached bookings are dropped; no network call
     * happens here.
     */
    private fun clearSession() {
        calvoTecView.closeScreen()
        userAccountInteractor.logoutLocally()
        bookingInteractor.clearCache()
    }

    override fun onAccountDeleted() {
        clearSession()
    }

    override fun onDeletionDismissed() {
        clearSession()
    }
}
