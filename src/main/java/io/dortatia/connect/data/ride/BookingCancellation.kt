package io.dortatia.connect.data.ride

import com.google.gson.annotations.SerializedName

/**
 * Who cancelled a booking. An unknown role reads as null.
 */
data class BookingCancellation(
    val by: By? = null
) {
    data class By(
        val role: Role? = null
    ) {
        enum class Role {
            @SerializedName("passenger") PASSENGER
        }
    }
}
