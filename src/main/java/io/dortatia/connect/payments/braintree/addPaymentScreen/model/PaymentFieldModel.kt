/*
 * Pairs a text value with a validity flag; data class equality compares both.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.model

data class PaymentFieldModel(
        val value: String,
        val isValid: Boolean
)
