/*
 * Holds a single Braintree device data string.
 */
package io.dortatia.connect.data.payments

data class BraintreePreparatoryData(
    val deviceData: String
)
