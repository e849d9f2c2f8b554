/*
 * Outermost layer of this error tree, holding a nullable list of validation errors.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.model

data class BraintreeValidationErrorWrapper(
        val fieldErrors: List<BraintreeValidationError>? = null
)
