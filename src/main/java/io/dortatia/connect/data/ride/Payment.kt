package io.dortatia.connect.data.ride

import io.dortatia.connect.data.payments.PaymentMethod

/**
 * How a ride is paid; the method is null when none was chosen.
 */
data class Payment(
    val paymentMethod: PaymentMethod? = null
)
