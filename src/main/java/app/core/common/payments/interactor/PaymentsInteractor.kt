package app.core.common.payments.interactor

import io.dortatia.connect.data.payments.PaymentMethod
import io.dortatia.connect.data.payments.PaymentProviderLinksWrapper
import io.dortatia.connect.data.payments.PaymentProviderTokensWrapper
import io.dortatia.connect.data.payments.Wallet
import io.reactivex.Observable
import retrofit2.Response

/**
 * The logged-in user's wallet and payment provider data. The last wallet and provider tokens
 * received are kept until clear().
 */
interface PaymentsInteractor {

    /** Fetches the wallet and keeps it as the current one. */
    fun requestUserWallet(): Observable<Wallet>

    fun changeActivePaymentMethod(paymentMethodId: String): Observable<Wallet>

    fun deletePaymentMethod(paymentMethodId: String): Observable<Response<Void>>

    /** Adds the payment method behind a Braintree nonce to the wallet. */
    fun sendPaymentMethodNonce(nonce: String): Observable<PaymentMethod>

    fun requestPaymentProviderTokens(providerName: String): Observable<PaymentProviderTokensWrapper>

    /** The tokens from the last requestPaymentProviderTokens, if any. */
    fun getPaymentProviderTokensWrapper(): PaymentProviderTokensWrapper?

    fun requestPaymentProviderWebLinks(providerName: String): Observable<PaymentProviderLinksWrapper>

    /** The active payment method of the current wallet. */
    fun getPaymentMethod(): PaymentMethod?

    /** The payment methods of each wallet received from now on. */
    fun getPaymentMethodsObservable(): Observable<List<PaymentMethod>>

    /** Emits each time a credit card has been added. */
    val creditCardAddedObservable: Observable<Unit>

    fun notifyCreditCardAdded()

    /** Forgets the wallet and provider tokens, e.g. on logout. */
    fun clear()
}
