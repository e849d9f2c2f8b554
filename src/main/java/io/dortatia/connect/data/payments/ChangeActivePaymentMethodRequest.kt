/*
 * Request body naming the id of the payment method to make active.
 */
package io.dortatia.connect.data.payments

data class ChangeActivePaymentMethodRequest(
    var activePaymentMethodId: String
)
