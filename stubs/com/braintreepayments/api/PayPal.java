// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.models.PayPalRequest;
import stubs.gateway.Gateway;

public class PayPal {
    /**
     * Asks for a billing agreement. The SDK would switch to the browser, where the user agrees at
     * PayPal; here the gateway stand-in answers for PayPal at once.
     */
    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        try {
            fragment.postNonce(Gateway.billingAgreement(request));
        } catch (BraintreeException error) {
            fragment.postError(error);
        }
    }
}
