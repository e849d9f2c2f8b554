// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

public class PayPalRequest {
    private String localeCode;
    private String billingAgreementDescription;

    public PayPalRequest localeCode(String localeCode) {
        this.localeCode = localeCode;
        return this;
    }

    public PayPalRequest billingAgreementDescription(String description) {
        billingAgreementDescription = description;
        return this;
    }
}
