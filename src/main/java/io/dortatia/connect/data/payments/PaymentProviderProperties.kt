/*
 * Lists the countries, links and payment methods a provider supports, any of which may be null,
 * plus two link-name constants.
 */
package io.dortatia.connect.data.payments

data class PaymentProviderProperties(
    val avsSupportedCountries: List<String>?,
    val availableLinks: List<String>?,
    val supportedPaymentMethods: List<String>?
) {
    companion object {
        const val ACCOUNT_MANAGEMENT = "account_management"
        const val PAYMENT_METHODS_MANAGEMENT = "payment_methods_management"
    }
}
