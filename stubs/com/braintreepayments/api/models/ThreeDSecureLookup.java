// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

/** The gateway's answer to a 3-D Secure lookup: the transaction to authenticate. */
public class ThreeDSecureLookup {
    private final String transactionId;

    public ThreeDSecureLookup(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
