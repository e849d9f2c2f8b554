// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import stubs.gateway.Gateway;

public class Card {
    /** Sends the card to the gateway; the nonce or the gateway's field errors reach the fragment's listeners. */
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        try {
            fragment.postNonce(Gateway.tokenizeCard(cardBuilder));
        } catch (ErrorWithResponse error) {
            fragment.postError(error);
        }
    }
}
