// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.BraintreeException;
import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;
import stubs.gateway.Gateway;

/**
 * 3-D Secure verification. The SDK's challenge runs in the issuer's 3-D Secure SDK, which is not
 * served here; the gateway stand-in authenticates the lookup itself.
 */
public class ThreeDSecure {
    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request, ThreeDSecureLookupListener lookupListener) {
        try {
            ThreeDSecureLookup lookup = Gateway.threeDSecureLookup(request);
            fragment.post(() -> lookupListener.onLookupComplete(request, lookup));
        } catch (BraintreeException error) {
            fragment.postError(error);
        }
    }

    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request, ThreeDSecureLookup lookup) {
        try {
            fragment.postNonce(Gateway.authenticate(lookup));
        } catch (BraintreeException error) {
            fragment.postError(error);
        }
    }
}
