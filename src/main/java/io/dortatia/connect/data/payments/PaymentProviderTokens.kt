/*
 * Holds a provider's client token, which may be null.
 */
package io.dortatia.connect.data.payments

data class PaymentProviderTokens(
    val clientToken: String?
)
