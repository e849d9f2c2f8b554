/*
 * Holds one row of the payment method list, covering both saved methods and add-method entries,
 * which the adapters tell apart by type.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.model

data class PaymentMethodItemModel(
    val id: String = "",
    val name: String? = null,
    val extraInformation: String? = null,
    val type: PaymentMethodItemType,
    val iconResId: Int? = null,
    val isActive: Boolean = false,
    val isExpired: Boolean = false
)
