package io.dortatia.connect.data.routes

import com.google.gson.annotations.SerializedName

/**
 * passengerCount is mutable: the ticket picker writes the selected seat count into it.
 */
data class Tariff(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val disclaimer: String? = null,
    val categoryId: String = "",
    var passengerCount: Int = 0,
    val ticket: TariffTicket? = null
) {
    /**
     * A ticket or certificate the passenger needs for this tariff, with where to get it.
     */
    data class TariffTicket(
        val name: String = "",
        val type: Type? = null,
        val disclaimer: String? = null,
        val purchaseOptions: List<PurchaseOption> = emptyList()
    ) {
        /**
         * Gson matches the wire strings in SerializedName; an unknown type reads as null.
         */
        enum class Type {
            @SerializedName("public_transport") PUBLIC_TRANSPORT,
            @SerializedName("medical_prescription") MEDICAL_PRESCRIPTION
        }

        data class PurchaseOption(
            val instructions: String? = null,
            val properties: Properties = Properties()
        ) {
            /**
             * deepLinkName names a link to fetch from the links endpoint.
             */
            data class Properties(
                val deepLinkName: String? = null
            )
        }
    }
}

/**
 * The ticket of the first tariff that has one; later tickets are ignored.
 */
fun List<Tariff>.getFirstTariffTicket(): Tariff.TariffTicket? = firstOrNull { it.ticket != null }?.ticket
