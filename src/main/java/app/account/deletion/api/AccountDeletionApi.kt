/*
 * Abstracts the deletion request, which takes a LoginRequest and returns a body-less Retrofit
 * response.
 */
package app.account.deletion.api

import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.reactivex.Observable
import retrofit2.Response

interface AccountDeletionApi {
  fun postLogin(loginRequest: LoginRequest): Observable<Response<Void>>
}
