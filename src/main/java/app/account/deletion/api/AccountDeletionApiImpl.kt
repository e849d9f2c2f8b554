/*
 * postLogin only forwards the same request to PassengerRepository.deleteAccount and returns that
 * Observable unchanged, adding no mapping, threading or error handling.
 */
package app.account.deletion.api

import app.passenger.api.PassengerRepository
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.reactivex.Observable
import retrofit2.Response
import javax.inject.Inject

class AccountDeletionApiImpl @Inject constructor(
    private val passengerApi: PassengerRepository
): AccountDeletionApi {
  override fun postLogin(loginRequest: LoginRequest): Observable<Response<Void>> = passengerApi.deleteAccount(loginRequest)
}
