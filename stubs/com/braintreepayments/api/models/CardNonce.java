// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

public class CardNonce extends PaymentMethodNonce {
    private final ThreeDSecureInfo threeDSecureInfo;

    public CardNonce(String nonce, ThreeDSecureInfo threeDSecureInfo) {
        super(nonce);
        this.threeDSecureInfo = threeDSecureInfo;
    }

    /** The result of 3-D Secure; null for a nonce that was not verified. */
    public ThreeDSecureInfo getThreeDSecureInfo() {
        return threeDSecureInfo;
    }
}
