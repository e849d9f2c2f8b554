package io.dortatia.connect.payments.braintree.addPaymentScreen.model

/**
 * The fields of the add-card form that can show an error.
 */
enum class BraintreeFieldType {
    CARD_NUMBER,
    EXPIRY_DATE,
    CVV,
    POSTAL_CODE,
    COUNTRY
}
