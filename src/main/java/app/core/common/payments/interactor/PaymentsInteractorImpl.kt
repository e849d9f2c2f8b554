/*
 * Implements PaymentsInteractor on top of PassengerRepository, reading the user id from
 * UserAccountPersisterHelper on each request. Only the two wallet-returning calls pass through
 * updateWallet, which stores the wallet and pushes its payment methods to subscribers. Adding or
 * deleting a method leaves the stored wallet as it was until the next fetch.
 * requestPaymentProviderTokens keeps the provider tokens, and clear() drops both cached values.
 */
package app.core.common.payments.interactor

import app.auth.storage.UserAccountPersisterHelper
import app.passenger.api.PassengerRepository
import io.dortatia.connect.data.payments.AddPaymentRequest
import io.dortatia.connect.data.payments.BraintreeNonce
import io.dortatia.connect.data.payments.ChangeActivePaymentMethodRequest
import io.dortatia.connect.data.payments.PaymentMethod
import io.dortatia.connect.data.payments.PaymentProviderLinksWrapper
import io.dortatia.connect.data.payments.PaymentProviderTokensWrapper
import io.dortatia.connect.data.payments.Wallet
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

/**
 * There is one instance per graph, so every place this is injected shares the cached wallet and
 * tokens.
 */
@Singleton
class PaymentsInteractorImpl @Inject constructor(
    private val passengerApi: PassengerRepository,
    private val userAccountPersisterHelper: UserAccountPersisterHelper
) : PaymentsInteractor {

    /**
     * Serialized so that onNext calls from several threads are delivered one at a time; as publish
     * subjects, they give late subscribers nothing emitted before they subscribed.
     */
    private val paymentMethodsSubject = PublishSubject.create<List<PaymentMethod>>().toSerialized()
    private val creditCardAddedSubject = PublishSubject.create<Unit>().toSerialized()

    /**
     * Volatile so that a wallet written on a network thread is seen by readers on other threads.
     */
    @Volatile
    private var wallet: Wallet? = null

    @Volatile
    private var paymentProviderTokensWrapper: PaymentProviderTokensWrapper? = null

    /**
     * doOnNext runs only once the returned Observable is subscribed; a request that is never
     * subscribed changes nothing.
     */
    override fun requestUserWallet(): Observable<Wallet> =
        passengerApi.getWallet(userId())
            .doOnNext(::updateWallet)

    override fun changeActivePaymentMethod(paymentMethodId: String): Observable<Wallet> =
        passengerApi.changeActivePaymentMethod(ChangeActivePaymentMethodRequest(paymentMethodId), userId())
            .doOnNext(::updateWallet)

    override fun deletePaymentMethod(paymentMethodId: String): Observable<Response<Void>> =
        passengerApi.deletePaymentMethod(paymentMethodId, userId())

    override fun sendPaymentMethodNonce(nonce: String): Observable<PaymentMethod> =
        passengerApi.addPaymentMethod(AddPaymentRequest(BraintreeNonce(nonce)), userId())

    override fun requestPaymentProviderTokens(providerName: String): Observable<PaymentProviderTokensWrapper> =
        passengerApi.getPaymentProviderTokens(providerName)
            .doOnNext { paymentProviderTokensWrapper = it }

    override fun getPaymentProviderTokensWrapper(): PaymentProviderTokensWrapper? = paymentProviderTokensWrapper

    override fun requestPaymentProviderWebLinks(providerName: String): Observable<PaymentProviderLinksWrapper> =
        passengerApi.getPaymentProviderLinks(providerName)

    /**
     * An active id "b" with methods a and b gives b; no wallet or no matching id gives null.
     */
    override fun getPaymentMethod(): PaymentMethod? =
        wallet?.let { wallet -> wallet.paymentMethods.firstOrNull { it.id == wallet.activePaymentMethodId } }

    override fun getPaymentMethodsObservable(): Observable<List<PaymentMethod>> = paymentMethodsSubject.hide()

    override val creditCardAddedObservable: Observable<Unit>
        get() = creditCardAddedSubject.hide()

    override fun notifyCreditCardAdded() {
        creditCardAddedSubject.onNext(Unit)
    }

    /**
     * Emits nothing, so subscribers keep the last list they received.
     */
    override fun clear() {
        wallet = null
        paymentProviderTokensWrapper = null
    }

    private fun updateWallet(wallet: Wallet) {
        this.wallet = wallet
        paymentMethodsSubject.onNext(wallet.paymentMethods)
    }

    private fun userId(): String = userAccountPersisterHelper.getUserId()
}
