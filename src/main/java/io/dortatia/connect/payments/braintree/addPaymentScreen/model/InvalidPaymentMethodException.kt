/*
 * Exception whose message overrides Throwable's and is also passed to Exception's constructor.
 */
package io.dortatia.connect.payments.braintree.addPaymentScreen.model

data class InvalidPaymentMethodException(
        override val message: String? = null
) : Exception(message)
