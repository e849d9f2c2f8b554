// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

public class PayPalAccountNonce extends PaymentMethodNonce {
    public PayPalAccountNonce(String nonce) {
        super(nonce);
    }
}
