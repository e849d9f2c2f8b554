// Stand-in for the Braintree Android SDK 3.x (the gateway is a billing service and is not rebuilt): only the members this app calls.
package com.braintreepayments.api.models;

public class CardBuilder {
    private String cardNumber = "";
    private String expirationMonth = "";
    private String expirationYear = "";
    private String cvv = "";
    private String countryCode = "";
    private String postalCode = "";

    public CardBuilder cardNumber(String number) {
        cardNumber = number == null ? "" : number;
        return this;
    }

    public CardBuilder expirationMonth(String month) {
        expirationMonth = month == null ? "" : month;
        return this;
    }

    public CardBuilder expirationYear(String year) {
        expirationYear = year == null ? "" : year;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv == null ? "" : cvv;
        return this;
    }

    /** ISO 3166-1 alpha-3 code of the billing country. */
    public CardBuilder countryCode(String countryCode) {
        this.countryCode = countryCode == null ? "" : countryCode;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        this.postalCode = postalCode == null ? "" : postalCode;
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationMonth() {
        return expirationMonth;
    }

    public String getExpirationYear() {
        return expirationYear;
    }

    public String getCvv() {
        return cvv;
    }
}
