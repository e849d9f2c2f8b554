/*
 * Decides which list rows may be removed: only credit card and PayPal entries.
 */
@file:JvmName("PaymentMethodItemModelKt")

package io.dortatia.connect.payments.braintree.paymentListScreen.model

fun PaymentMethodItemModel.isRemovable(): Boolean {
    return type == PaymentMethodItemType.CREDIT_CARD || type == PaymentMethodItemType.PAYPAL
}
