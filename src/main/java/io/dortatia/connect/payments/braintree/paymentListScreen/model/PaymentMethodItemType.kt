package io.dortatia.connect.payments.braintree.paymentListScreen.model

/**
 * Row kinds of the payment method list: the two "add" rows and the wallet's method types.
 */
enum class PaymentMethodItemType {
    ADD_CREDIT_CARD,
    ADD_PAYPAL,
    PAYPAL,
    CREDIT_CARD,
    CASH,
    CARD_IN_VEHICLE,
    UNKNOWN
}
