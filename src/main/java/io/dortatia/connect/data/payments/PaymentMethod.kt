/*
 * Payment method record where every field has a default, empty strings or null properties, so an
 * instance can be built from the error alone.
 */
package io.dortatia.connect.data.payments

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class PaymentMethod(
    override val error: ErrorDataModel? = null,
    val id: String = "",
    val type: String = "",
    val processor: String = "",
    val properties: PaymentMethodProperties? = null,
) : ErrorDataModelWrapper
