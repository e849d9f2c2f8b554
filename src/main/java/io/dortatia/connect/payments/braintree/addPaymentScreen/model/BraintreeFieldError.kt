/*
 * One error entry that can nest further entries in fieldErrors; every property defaults to null.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.model

data class BraintreeFieldError(
        val field: String? = null,
        val code: String? = null,
        val message: String? = null,
        val fieldErrors: List<BraintreeFieldError>? = null
)
