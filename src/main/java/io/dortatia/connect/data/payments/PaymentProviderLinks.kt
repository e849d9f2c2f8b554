/*
 * Pairs the payment-methods-management and account-management link values.
 */
package io.dortatia.connect.data.payments

data class PaymentProviderLinks(val paymentMethodsManagement: String, val accountManagement: String)
