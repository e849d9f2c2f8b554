/*
 * Runs the account operations by chaining PassengerRepository calls with saving the user,
 * accepting legal documents, requesting the wallet and registering the Twilio voice token.
 * Register, OAuth and webview login save the returned user, accept legal documents and re-fetch
 * the user, request the wallet, publish the user on the login stream, then register the Twilio
 * token. Password login saves the user first, registers Twilio before the wallet step and has no
 * legal step. An error in any of these four flows deletes the stored user. Logout unregisters
 * Twilio, signs out on the backend, then clears local state and emits on the logout stream.
 */
package app.auth.repository

import app.auth.storage.UserAccountPersisterHelper
import app.core.common.payments.interactor.PaymentsInteractor
import app.connect.session.ConnectSession
import app.passenger.api.PassengerRepository
import com.google.gson.JsonElement
import io.dortatia.connect.base.pushNotifications.helper.FirebaseInstanceIdHelper
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.data.calls.TwilioAccessTokenWrapper
import io.dortatia.connect.data.payments.Wallet
import io.dortatia.connect.data.userAccount.forgotpassword.ForgotPasswordRequest
import io.dortatia.connect.data.userAccount.login.DocumentsNeedingSignature
import io.dortatia.connect.data.userAccount.login.LoginRequest
import io.dortatia.connect.data.userAccount.login.OauthLoginRequest
import io.dortatia.connect.data.userAccount.login.User
import io.dortatia.connect.data.userAccount.registration.RegistrationRequest
import io.dortatia.connect.data.userAccount.lorvoNia.LorvoNiaRequest
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class UserAccountRepositoryImpl @Inject constructor(
    private val passengerApi: PassengerRepository,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val paymentsInteractor: PaymentsInteractor,
    private val bookingInteractor: BookingInteractor,
    private val backendConfigurationInteractor: ConnectSession,
    private val firebaseInstanceIdHelper: FirebaseInstanceIdHelper
) : UserAccountRepository {

    /**
     * A PublishSubject does not replay, so subscribers only see logins that happen after they
     * subscribe.
     */
    private val loginUpdateSubject = PublishSubject.create<User>()
    private val logoutUpdateSubject = PublishSubject.create<Unit>()
    /**
     * A BehaviorSubject gives a new subscriber the latest list at once, but only after
     * onLoginSuccess or onLoggedInUserFetched has run.
     */
    private val documentsNeedingSignatureSubject = BehaviorSubject.create<DocumentsNeedingSignature>()


    /**
     * hide() hands out a plain Observable, so callers cannot push values into the subject; the two
     * getters below work the same way.
     */
    override fun getDocumentsNeedingSignature(): Observable<DocumentsNeedingSignature> {
        return documentsNeedingSignatureSubject.hide()
    }

    override fun getLoginUpdates(): Observable<User> {
        return loginUpdateSubject.hide()
    }

    override fun getLogoutUpdates(): Observable<Unit> {
        return logoutUpdateSubject.hide()
    }

    /**
     * Through chainWithAcceptLegalDocumentsRequest, syncLoggedInUser also runs, which saves the
     * re-fetched user, publishes its documents, sends the push token and registers Twilio before
     * this chain's own chainWithTwilioAccessToken step.
     */
    override fun register(registrationRequest: RegistrationRequest): Observable<User> {
        return passengerApi.register(registrationRequest)
            .chainWithAcceptLegalDocumentsRequest()
            .chainWithActivePaymentMethodRequest {
                publishLoginUpdate(it)
            }
            .chainWithTwilioAccessToken()
            .doOnError(::onRegistrationError)
    }

    override fun oauthLogin(
        providerName: String,
        code: String,
        redirectUri: String,
        invitationCode: String,
        mfaToken: String?
    ): Observable<User> {
        val oauthLoginRequest =
            OauthLoginRequest(code, redirectUri, invitationCode, mfaToken)
        return passengerApi.signInWithOauth(oauthLoginRequest, providerName)
            .chainWithAcceptLegalDocumentsRequest()
            .chainWithActivePaymentMethodRequest {
                publishLoginUpdate(it)
            }
            .chainWithTwilioAccessToken()
            .doOnError(::onOauthLoginError)
    }

    override fun webViewLogin(payload: JsonElement, providerName: String): Observable<User> {
        return passengerApi.signInWithImplicitOauth(payload, providerName)
            .chainWithAcceptLegalDocumentsRequest()
            .chainWithActivePaymentMethodRequest(::publishLoginUpdate)
            .chainWithTwilioAccessToken()
            .doOnError(::onWebViewLoginError)
    }

    /**
     * onLoginSuccess saves the user, publishes its documents and sends the push token before any
     * further call, and no legal documents are accepted on this path.
     */
    override fun login(loginRequest: LoginRequest): Observable<User> {
        return passengerApi.signIn(loginRequest)
            .doOnNext(::onLoginSuccess)
            .chainWithTwilioAccessToken()
            .chainWithActivePaymentMethodRequest(::publishLoginUpdate)
            .doOnError(::onLoginError)
    }

    override fun forgotPassword(forgotPasswordRequest: ForgotPasswordRequest): Observable<Response<Void>> {
        return passengerApi.requestPasswordReset(forgotPasswordRequest)
    }

    override fun syncLoggedInUser(): Observable<User> {
        return passengerApi.getUser()
            .chainWithTwilioAccessToken()
            .doOnNext(::onLoggedInUserFetched)
    }

    /**
     * If fetching or unregistering the Twilio token fails, onErrorReturnItem(Unit) lets the
     * backend sign-out go ahead anyway.
     */
    override fun logout(): Observable<Response<Void>> {
        return backendConfigurationInteractor
            .fetchTwilioAccessToken()
            .map(::unregisterTwilioToken)
            .onErrorReturnItem(Unit)
            .flatMap {
                logoutFromBackend(it)
            }.doOnNext { logoutLocally() }
    }

    /**
     * The result is the freshly fetched user from syncLoggedInUser, not the response of the
     * acceptance call.
     */
    override fun acceptLegalDocuments(): Observable<User> {
        return passengerApi.acceptPassengerLegal()
            .flatMap {
                syncLoggedInUser()
            }
    }

    override fun lorvoNia(lorvoNiaRequest: LorvoNiaRequest): Observable<Response<Void>> {
        return passengerApi.lorvoNia(lorvoNiaRequest)
    }

    /**
     * Saves and publishes the updated user, but has no error handler, so a failure leaves the
     * stored user as it was; no Twilio token is registered here.
     */
    override fun fetchUpdatedUserData(providerName: String): Observable<User> {
        return passengerApi.updateProviderData(providerName)
            .doOnNext {
                saveLoggedInUser(it)
            }
            .chainWithActivePaymentMethodRequest {
                publishLoginUpdate(it)
            }
    }

    /**
     * The stored user is deleted before the logout event is emitted, so subscribers reacting to it
     * already find no stored user.
     */
    override fun logoutLocally() {
        userAccountPersisterHelper.deleteLoggedInUserInformation()
        logoutUpdateSubject.onNext(Unit)
        paymentsInteractor.clear()
        bookingInteractor.clear()
        bookingInteractor.clearCache()
    }

    private fun logoutFromBackend(it: Unit) = passengerApi.signOut()

    /**
     * Each of the four error handlers only deletes the stored user; doOnError does not consume the
     * error, so it still reaches the subscriber.
     */
    private fun onWebViewLoginError(exception: Throwable) {
        userAccountPersisterHelper.deleteLoggedInUserInformation()
    }

    private fun onOauthLoginError(exception: Throwable) {
        userAccountPersisterHelper.deleteLoggedInUserInformation()
    }

    private fun onLoginError(throwable: Throwable) {
        userAccountPersisterHelper.deleteLoggedInUserInformation()
    }

    private fun onLoginSuccess(user: User) {
        documentsNeedingSignatureSubject.onNext(user.documentsNeedingSignature)
        userAccountPersisterHelper.saveLoggedInUser(user)
        firebaseInstanceIdHelper.sendCurrentPushNotificationTokenToBackend()
    }

    private fun onLoggedInUserFetched(user: User) {
        documentsNeedingSignatureSubject.onNext(user.documentsNeedingSignature)
        userAccountPersisterHelper.saveLoggedInUser(user)
        firebaseInstanceIdHelper.sendCurrentPushNotificationTokenToBackend()
    }

    private fun saveLoggedInUser(user: User) {
        userAccountPersisterHelper.saveLoggedInUser(user)
    }

    private fun onRegistrationError(exception: Throwable) {
        userAccountPersisterHelper.deleteLoggedInUserInformation()
    }

    /**
     * A failure to fetch or register the token is turned back into the user by onErrorReturnItem,
     * so Twilio problems never fail a login.
     */
    private fun Observable<User>.chainWithTwilioAccessToken(): Observable<User> {
        return this.flatMap { user ->
            backendConfigurationInteractor
                .fetchTwilioAccessToken()
                .map(registerTwilioToken(user))
                .onErrorReturnItem(user)
        }
    }

    /**
     * Returns a mapper that registers the token as a side effect and then passes on the captured
     * user.
     */
    private fun registerTwilioToken(user: User): (TwilioAccessTokenWrapper) -> User {
        return {
            firebaseInstanceIdHelper.registerTwilioForVoiceCommunication(it.accessToken)
            user
        }
    }

    private fun unregisterTwilioToken(it: TwilioAccessTokenWrapper) {
        firebaseInstanceIdHelper.unRegisterTwilioForVoiceCommunication(it.accessToken)
    }

    private fun Observable<User>.chainWithActivePaymentMethodRequest(onNextUserCallback: ((User) -> Unit)? = null): Observable<User> {
        return this.flatMap(::requestWalletForUser)
            .map { user ->
                onNextUserCallback?.invoke(user)
                user
            }
    }

    /**
     * Emits the user once per wallet emission; a wallet error is not caught here, so it fails the
     * whole flow and triggers its error handler.
     */
    private fun requestWalletForUser(user: User): Observable<User> {
        return paymentsInteractor.requestUserWallet()
            .map { attachWalletToUser(user, it) }
    }

    /**
     * Saving first means that if a later save gets a user with no authentication token,
     * UserAccountPersister copies the token from this stored one; downstream gets the user from
     * acceptLegalDocuments instead.
     */
    private fun Observable<User>.chainWithAcceptLegalDocumentsRequest(): Observable<User> {
        return this.doOnNext(::saveLoggedInUser)
            .flatMap { acceptLegalDocuments() }
    }

    private fun attachWalletToUser(user: User, wallet: Wallet): User {
        return user
    }

    private fun publishLoginUpdate(user: User): User {
        loginUpdateSubject.onNext(user)
        return user
    }
}
