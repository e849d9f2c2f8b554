/*
 * Names a payment provider by type and name, with optional properties and fixed type constants.
 */
package io.dortatia.connect.data.payments

data class PaymentProvider(
    val type: String,
    val name: String,
    val properties: PaymentProviderProperties?
) {
    companion object {
        const val BRAINTREE = "braintree"
        const val SWM = "swm"
        const val WEB_TYPE = "web"
    }
}
