/*
 * Holds the Braintree payment method nonce that is sent inside AddPaymentRequest.
 */
package io.dortatia.connect.data.payments

data class BraintreeNonce(
    var paymentMethodNonce: String
)
