/*
 * Holds a price as currency code, amount in hundredths and an estimate flag.
 */
package io.dortatia.connect.data.price

data class Price(
    val currency: String = "",
    val amount: Int = 0,
    val estimated: Boolean = false
)
