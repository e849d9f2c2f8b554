package app.payments.braintree

import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import app.auth.storage.UserAccountPersisterHelper
import app.core.analytics.firebase.FirebaseAnalyticsWrapper
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.exceptions.InvalidArgumentException
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.p.b_2
import com.braintreepayments.api.p.c_2
import com.braintreepayments.api.p.l
import com.braintreepayments.api.q.g_2
import com.braintreepayments.api.q.k0
import com.braintreepayments.api.q.l0
import com.braintreepayments.api.q.y
import e.c.o
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.InvalidPaymentMethodException
import io.dortatia.connect.payments.braintree.addPaymentScreen.model.ThreeDSecureFailedException
import io.dortatia.connect.utils.dialog.DialogManager
import java.util.Locale

internal class BraintreeWrapper(
    private val activity: AppCompatActivity,
    private val userAccountPersisterHelper: UserAccountPersisterHelper,
    private val firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
    private val dialogHelper: DialogManager,
    private val resources: Resources
) {

    /**
     * Stays null until initClient succeeds. Before that, listener calls are skipped and null is
     * passed to the SDK calls.
     */
    private var braintreeClient: BraintreeFragment? = null

    /**
     * Kept so removeListeners can unregister the exact instances that the last
     * buildNonceObservable registered.
     */
    private var nonceCallback: l? = null
    private var errorCallback: c_2? = null
    private var cancelCallback: b_2? = null

    /**
     * Completes inside the collection callback. braintreeClient is passed as it stands, so
     * initClient must run first.
     */
    fun collectDeviceData() = o.r<String> { emitter ->
        DataCollector.collectDeviceData(braintreeClient) {
            emitter.h(it)
            emitter.onComplete()
        }
    }

    /**
     * An invalid token surfaces as RuntimeException, with the original exception kept as its
     * cause.
     */
    fun initClient(clientToken: String?) {
        try {
            braintreeClient = BraintreeFragment.S(activity, clientToken)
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
    ): o<PaymentMethodNonce> {
        // Converts a two-letter code to three letters, e.g. "US" gives "USA" and "DE" gives "DEU".
        // A code with no three-letter form throws MissingResourceException.
        val iso3Country = Locale("en", countryCode).iso3Country

        // The chain's result is cast back so that p below can be called on the same request.
        val cardRequest = g_2()
                .k(cardNumber)
                .n(expiryMonth)
                .o(expiryYear)
                .m(securityCode)
                .l(iso3Country) as g_2

        // An empty postal code is left unset rather than sent as an empty value.
        if (postalCode.isNotEmpty()) {
            cardRequest.p(postalCode)
        }

        // No callback is passed here. The outcome is read through the listeners that
        // buildNonceObservable registers.
        com.braintreepayments.api.b_2.a(braintreeClient, cardRequest)

        return buildNonceObservable(false)
    }

    fun requestPayPal(): o<PaymentMethodNonce> {
        // The app name is passed as the format argument of the billing agreement text.
        val billingAgreementDescription = resources.getString(
                R.string.paypal_billing_agreement,
                resources.getString(R.string.app_name)
        )
        // Locale.getDefault().toString() gives a form like "en_US".
        val paypalRequest = y()
                .p(Locale.getDefault().toString())
                .a(billingAgreementDescription)

        com.braintreepayments.api.i_2.t(braintreeClient, paypalRequest)

        return buildNonceObservable(false)
    }

    fun performThreeDSecure(
            nonce: String,
            countryCode: String,
            postalCode: String
    ): o<PaymentMethodNonce> {
        val billingAddress = k0()
                .a(countryCode)

        if (postalCode.isNotEmpty()) {
            billingAddress.l(postalCode)
        }

        // Built from the nonce tokenizeCard produced, the stored account email and the billing
        // address above.
        val threeDSecureRequest = l0()
                .p(nonce)
                .a("1.00")
                .e(userAccountPersisterHelper.email)
                .b(billingAddress)
                .q("2")
                .d(true)

        // The lookup callback continues with the same client, request and lookup result.
        com.braintreepayments.api.l.l(braintreeClient, threeDSecureRequest) { request, lookup ->
            com.braintreepayments.api.l.h(braintreeClient, request, lookup)
        }

        // true makes the nonce listener check the lookup result before emitting.
        return buildNonceObservable(true)
    }

    // Replaces the registered listeners and emits the next nonce or error reported by the fragment
    private fun buildNonceObservable(performedThreeDSecure: Boolean): o<PaymentMethodNonce> {
        // A new subject for each call, so each flow reports only into its own stream.
        val paymentMethodNonceSubject = e.c.h0.b_2.F0<PaymentMethodNonce>()

        // Drops the previous flow's listeners first. Otherwise an earlier subject would also
        // receive this flow's results.
        removeListeners()

        nonceCallback = l { nonce ->
            if (performedThreeDSecure) {
                // The cast assumes a card nonce. Any other nonce type throws ClassCastException
                // inside the callback.
                val lookupResult = (nonce as CardNonce).h()
                // If c() holds, the nonce is emitted. Else, if b() holds,
                // ThreeDSecureFailedException is raised. Otherwise the card is logged and reported
                // as ineligible.
                when {
                    lookupResult.c() -> paymentMethodNonceSubject.h(nonce)
                    lookupResult.b() -> paymentMethodNonceSubject.b(ThreeDSecureFailedException())
                    else -> {
                        val threeDSecureException = InvalidPaymentMethodException("The credit card is ineligible for 3DS")
                        firebaseAnalyticsWrapper.logException(threeDSecureException)
                        paymentMethodNonceSubject.b(threeDSecureException)
                    }
                }
            } else {
                paymentMethodNonceSubject.h(nonce)
            }
        }

        errorCallback = c_2 { error ->
            paymentMethodNonceSubject.b(error)
        }

        // Cancelling only dismisses the dialog. The subject receives neither a value nor an error.
        cancelCallback = b_2 {
            dialogHelper.dismissDisplayedDialog()
        }

        // If initClient never succeeded, these calls are skipped and the returned observable never
        // emits.
        braintreeClient?.F(nonceCallback)
        braintreeClient?.F(errorCallback)
        braintreeClient?.F(cancelCallback)

        return paymentMethodNonceSubject.R()
    }

    /**
     * Unregisters the callbacks from the last buildNonceObservable call. Does nothing before
     * initClient.
     */
    fun removeListeners() {
        braintreeClient?.let {
            it.Y(nonceCallback)
            it.Y(errorCallback)
            it.Y(cancelCallback)
        }
    }
}
