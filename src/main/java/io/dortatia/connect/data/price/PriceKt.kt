/*
 * Turns a nullable Price into display text, using the default locale's currency format with the
 * price's own currency.
 */
@file:JvmName("PriceKt")

package io.dortatia.connect.data.price

import java.text.NumberFormat
import java.util.Currency

fun Price?.getFormattedPrice(): String {
    val currentPrice = this

    // A null price or an empty currency code gives an empty string.
    if (currentPrice != null && currentPrice.currency.isNotEmpty()) {
        val currencyInstance = Currency.getInstance(currentPrice.currency)
        val currencyFormatter = NumberFormat.getCurrencyInstance()

        currencyFormatter.currency = currencyInstance

        val prefix = if (currentPrice.estimated) {
            "≈ "
        } else {
            ""
        }

        // Amount counts hundredths, so 1250 is formatted as 12.5, with "≈ " in front when
        // estimated.
        return prefix + currencyFormatter.format(currentPrice.amount.toDouble() / 100)
    }

    return ""

}
