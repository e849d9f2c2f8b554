// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.exceptions;

import java.util.List;

/** A request the gateway refused (HTTP 422), with the errors of the fields it names. */
public class ErrorWithResponse extends Exception {
    private final BraintreeError root;

    public ErrorWithResponse(String message, List<BraintreeError> fieldErrors) {
        super(message);
        root = new BraintreeError("", fieldErrors);
    }

    public BraintreeError errorFor(String field) {
        return root.errorFor(field);
    }
}
