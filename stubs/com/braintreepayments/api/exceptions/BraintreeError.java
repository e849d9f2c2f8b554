// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.exceptions;

import java.util.List;

/** An error of one field of a request; nested fields (creditCard.number) carry their own errors. */
public class BraintreeError {
    private final String field;
    private final List<BraintreeError> fieldErrors;

    public BraintreeError(String field, List<BraintreeError> fieldErrors) {
        this.field = field;
        this.fieldErrors = fieldErrors;
    }

    /** The error of the nested field named field, or null when it has none. */
    public BraintreeError errorFor(String field) {
        for (BraintreeError error : fieldErrors) {
            if (error.field.equals(field)) {
                return error;
            }
        }
        return null;
    }
}
