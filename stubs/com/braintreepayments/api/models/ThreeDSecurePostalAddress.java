// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

public class ThreeDSecurePostalAddress {
    private String countryCodeAlpha2;
    private String postalCode;

    public ThreeDSecurePostalAddress countryCodeAlpha2(String countryCode) {
        countryCodeAlpha2 = countryCode;
        return this;
    }

    public ThreeDSecurePostalAddress postalCode(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }
}
