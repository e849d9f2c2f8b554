/*
 * Request body for adding a payment method from a Braintree nonce.
 */
package io.dortatia.connect.data.payments

data class AddPaymentRequest(
    var braintree: BraintreeNonce
)
