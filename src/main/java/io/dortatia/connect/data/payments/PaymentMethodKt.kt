/*
 * Null-tolerant checks on PaymentMethod that compare its type and processor against the string
 * constants below, and a null receiver always gives false.
 */
@file:JvmName("PaymentMethodKt")

package io.dortatia.connect.data.payments

fun PaymentMethod?.hasIcon(): Boolean = this?.let {
    it.type == CREDIT_CARD_TYPE || it.type == PAYPAL_TYPE
} ?: false

/**
 * Any type other than cash or card_in_vehicle counts as digital.
 */
fun PaymentMethod?.isDigitalPayment(): Boolean = this?.let {
    it.type != CASH_TYPE && it.type != CARD_IN_VEHICLE_TYPE
} ?: false

fun PaymentMethod?.isBraintreeProcessor(): Boolean {
    return this?.processor == BRAINTREE_PROCESSOR
}

const val CREDIT_CARD_TYPE = "credit_card"
const val CASH_TYPE = "cash"
const val PAYPAL_TYPE = "paypal"
const val CARD_IN_VEHICLE_TYPE = "card_in_vehicle"
const val BRAINTREE_PROCESSOR = "braintree"
