/*
 * Holds payment methods, the active method's id and an optional error; both payment fields are
 * mutable and default to empty.
 */
package io.dortatia.connect.data.payments

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class Wallet(
    override val error: ErrorDataModel? = null,
    var activePaymentMethodId: String? = null,
    var paymentMethods: List<PaymentMethod> = emptyList()
) : ErrorDataModelWrapper
