/*
 * Describes one stored payment method and masks its card digits for display.
 */
package io.dortatia.connect.data.payments

data class PaymentMethodProperties(
    val cardType: String? = null,
    val lastFour: String? = null,
    val expiryDate: String? = null,
    val isExpired: Boolean = false,
    val email: String? = null
)

/**
 * A null receiver or lastFour gives ""; "1234" gives "••••1234".
 */
fun PaymentMethodProperties?.displayableLastFourDigits() = this?.lastFour?.let { "••••${it}" } ?: ""
