/*
 * Describes rideshare payment providers, regions and the payment workflow to follow; both lists
 * default to empty when omitted.
 */
package io.dortatia.connect.data.configuration

import com.google.gson.annotations.SerializedName

import io.dortatia.connect.data.payments.PaymentProvider
import io.dortatia.connect.data.regions.Region

data class RideshareConfiguration(
    val paymentProviders: List<PaymentProvider> = emptyList(),
    val regions: List<Region> = emptyList(),
    val paymentWorkflowName: PaymentWorkflowName
) {
    /**
     * Gson maps the snake_case names given in SerializedName to these constants when reading or
     * writing JSON.
     */
    enum class PaymentWorkflowName {
        @SerializedName("settle_on_pickup") SETTLE_ON_PICKUP,
        @SerializedName("settle_before_booking_confirmation") SETTLE_BEFORE_BOOKING_CONFIRMATION
    }
}
