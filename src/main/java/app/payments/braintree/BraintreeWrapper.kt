/*
 * Wraps a BraintreeFragment hosted by the given activity and turns its listener callbacks into
 * RxJava Observables for card tokenization, PayPal billing agreements, 3D Secure verification and
 * device data collection. initClient must run first, because every other method hands
 * braintreeClient to the SDK and it stays null until then. Each request method starts its SDK call
 * and then, through buildNonceObservable, swaps the three registered listeners for new ones that
 * feed a fresh subject. Only the most recently started flow receives results. removeListeners
 * detaches the current set.
 */
package app.payments.braintree

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.ThreeDSecurePostalAddress
import com.braintreepayments.api.models.ThreeDSecureRequest
import io.reactivex.Observable
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.InvalidPaymentMethodException
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.ThreeDSecureFailedException
import io.dortatia.connect.utils.dialog.DialogManager
import java.util.Locale

class BraintreeWrapper(
    private val activity: AppCompatActivity,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
    private val dialogHelper: DialogManager,
    private val resources: Resources
) {

    /**
     * Null until initClient succeeds; before that the ?. calls do nothing and the static SDK calls
     * receive null.
     */
    private var braintreeClient: BraintreeFragment? = null

    /**
     * The three callbacks are kept so removeListeners can detach exactly the instances that
     * buildNonceObservable registered.
     */
    private var nonceCallback: PaymentMethodNonceCreatedListener? = null
    private var errorCallback: BraintreeErrorListener? = null
    private var cancelCallback: BraintreeCancelListener? = null

    /**
     * Cold: every subscription starts a new collection and emits the device data string once, then
     * completes. No error is ever emitted, so the stream only ends when the SDK invokes the
     * callback.
     */
    fun collectDeviceData() = Observable.create<String> { emitter ->
        DataCollector.collectDeviceData(braintreeClient) {
            emitter.onNext(it)
            emitter.onComplete()
        }
    }

    /**
     * The SDK's checked InvalidArgumentException for a rejected token is rethrown unchecked, so a
     * bad token propagates to the caller as a crash instead of leaving a null client.
     */
    fun initClient(clientToken: String?) {
        try {
            braintreeClient = BraintreeFragment.newInstance(activity, clientToken)
        } catch (exception: InvalidArgumentException) {
            throw RuntimeException("There was an issue with your authorization client token", exception)
        }
    }

    fun tokenizeCard(
            cardNumber: String,
            expiryMonth: String,
            expiryYear: String,
            securityCode: String,
            countryCode: String,
            postalCode: String
    ): Observable<PaymentMethodNonce> {
        // Turns the two-letter code into three letters, e.g. "GB" gives "GBR" and "US" gives
        // "USA". Locale.getISO3Country throws MissingResourceException for a code with no
        // three-letter form.
        val iso3Country = Locale("en", countryCode).getISO3Country()

        val cardRequest = CardBuilder()
                .cardNumber(cardNumber)
                .expirationMonth(expiryMonth)
                .expirationYear(expiryYear)
                .cvv(securityCode)
                .countryCode(iso3Country) as CardBuilder

        // An empty postal code is not sent at all rather than sent as an empty value.
        if (postalCode.isNotEmpty()) {
            cardRequest.postalCode(postalCode)
        }

        // The result of this call arrives only through the listeners registered by the following
        // buildNonceObservable call.
        com.braintreepayments.api.Card.tokenize(braintreeClient, cardRequest)

        // false: the card nonce is emitted as it is, without checking any 3D Secure information.
        return buildNonceObservable(false)
    }

    fun requestPayPal(): Observable<PaymentMethodNonce> {
        // The billing agreement text is a formatted string with the app name inserted.
        val billingAgreementDescription = resources.getString(
                R.string.paypal_billing_agreement,
                resources.getString(R.string.app_name)
        )
        val paypalRequest = PayPalRequest()
                .localeCode(Locale.getDefault().toString())
                .billingAgreementDescription(billingAgreementDescription)

        com.braintreepayments.api.PayPal.requestBillingAgreement(braintreeClient, paypalRequest)

        return buildNonceObservable(false)
    }

    fun performThreeDSecure(
            nonce: String,
            countryCode: String,
            postalCode: String
    ): Observable<PaymentMethodNonce> {
        val billingAddress = ThreeDSecurePostalAddress()
                .countryCodeAlpha2(countryCode)

        if (postalCode.isNotEmpty()) {
            billingAddress.postalCode(postalCode)
        }

        // The fixed amount "1.00" is sent with the user's stored email and the billing address,
        // and a challenge is always requested.
        val threeDSecureRequest = ThreeDSecureRequest()
                .nonce(nonce)
                .amount("1.00")
                .email(userAccountPersisterHelper.getEmail())
                .billingAddress(billingAddress)
                .versionRequested("2")
                .challengeRequested(true)

        // The lookup callback continues verification right away, without inspecting the lookup
        // result.
        com.braintreepayments.api.ThreeDSecure.performVerification(braintreeClient, threeDSecureRequest) { request, lookup ->
            com.braintreepayments.api.ThreeDSecure.continuePerformVerification(braintreeClient, request, lookup)
        }

        // true makes the nonce listener check liability shift before emitting.
        return buildNonceObservable(true)
    }

    // Replaces the registered listeners and emits the next nonce or error reported by the fragment
    private fun buildNonceObservable(performedThreeDSecure: Boolean): Observable<PaymentMethodNonce> {
        // A new subject for each call, so each flow reports only into its own stream.
        // It keeps a result that arrives before the flow has subscribed on its own thread.
        val paymentMethodNonceSubject = io.reactivex.subjects.ReplaySubject.create<PaymentMethodNonce>()

        // Without this, listeners from an earlier flow would stay on the fragment and push the
        // next result into an old subject as well.
        removeListeners()

        nonceCallback = PaymentMethodNonceCreatedListener { nonce ->
            if (performedThreeDSecure) {
                // Requires a CardNonce; any other nonce type throws ClassCastException inside the
                // listener.
                val lookupResult = (nonce as CardNonce).threeDSecureInfo
                // Liability shifted emits the nonce. Shift possible but not achieved fails with
                // ThreeDSecureFailedException. Neither case means the card is not eligible: the
                // exception is logged to analytics and then emitted.
                when {
                    lookupResult.isLiabilityShifted -> paymentMethodNonceSubject.onNext(nonce)
                    lookupResult.isLiabilityShiftPossible -> paymentMethodNonceSubject.onError(ThreeDSecureFailedException())
                    else -> {
                        val threeDSecureException = InvalidPaymentMethodException("The credit card is ineligible for 3DS")
                        firebaseAnalyticsWrapper.logException(threeDSecureException)
                        paymentMethodNonceSubject.onError(threeDSecureException)
                    }
                }
            } else {
                // The subject never completes, so downstream streams stay open after this single
                // value.
                paymentMethodNonceSubject.onNext(nonce)
            }
        }

        errorCallback = BraintreeErrorListener { error ->
            paymentMethodNonceSubject.onError(error)
        }

        // A cancel only dismisses the dialog and sends nothing to the subject, so the returned
        // stream gets no terminal event.
        cancelCallback = BraintreeCancelListener {
            dialogHelper.dismissDialog()
        }

        braintreeClient?.addListener(nonceCallback)
        braintreeClient?.addListener(errorCallback)
        braintreeClient?.addListener(cancelCallback)

        // hide() stops callers from casting back to the subject and pushing values into it.
        return paymentMethodNonceSubject.hide()
    }

    /**
     * Does nothing while the client is null.
     */
    fun removeListeners() {
        braintreeClient?.let {
            it.removeListener(nonceCallback)
            it.removeListener(errorCallback)
            it.removeListener(cancelCallback)
        }
    }
}
