/*
 * Declares the account operations (registration, password, OAuth and webview login, password
 * reset, logout, legal-document acceptance, user sync) as RxJava Observables. It also declares
 * streams that report logins, logouts and the documents still needing signature.
 */
package app.auth.repository

import com.google.gson.JsonElement
import io.dortatia.connect.data.userAccount.forgotpassword.ForgotPasswordRequest
import io.dortatia.connect.data.userAccount.login.DocumentsNeedingSignature
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.data.userAccount.registration.RegistrationRequest
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import io.reactivex.Observable
import retrofit2.Response

interface UserAccountRepository {
    fun register(registrationRequest: RegistrationRequest): Observable<User>

    fun login(loginRequest: LoginRequest): Observable<User>

    fun forgotPassword(forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>>

    fun syncLoggedInUser(): Observable<User>

    fun logout(): Observable<Response<Void>>

    fun lorvoNia(lorvoNiaRequest: LorvoNiaRequest): Observable<Response<Void>>

    fun fetchUpdatedUserData(providerName: String): Observable<User>

    /**
     * Returns nothing and no Observable, so callers get no completion or error signal from it.
     */
    fun logoutLocally()

    fun acceptLegalDocuments(): Observable<User>
    /**
     * mfaToken is the only nullable argument; the other four must always be supplied.
     */
    fun oauthLogin(
        providerName: String,
        code: String,
        redirectUri: String,
        invitationCode: String,
        mfaToken: String?
    ): Observable<User>

    fun webViewLogin(payload: JsonElement, providerName: String): Observable<User>

    fun getDocumentsNeedingSignature(): Observable<DocumentsNeedingSignature>

    fun getLoginUpdates(): Observable<User>

    fun getLogoutUpdates(): Observable<Unit>
}
