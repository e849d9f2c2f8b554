/*
 * Wraps Braintree preparatory data in a request under one braintree field.
 */
package io.dortatia.connect.data.payments

data class PreparatoryDataRequest(val braintree: BraintreePreparatoryData)
