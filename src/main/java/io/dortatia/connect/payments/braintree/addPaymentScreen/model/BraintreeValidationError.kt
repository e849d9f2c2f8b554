/*
 * Groups BraintreeFieldError entries under one field name; both properties default to null.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.model

data class BraintreeValidationError(
        val field: String? = null,
        val fieldErrors: List<BraintreeFieldError>? = null
)
