package io.dortatia.connect.utils.time

import com.google.gson.annotations.SerializedName

/**
 * Whether a requested time is the departure or the arrival time; value is the API's spelling.
 */
enum class DateTimeInfo(val value: String) {
    @SerializedName("departure")
    DEPARTURE("departure"),

    @SerializedName("arrival")
    ARRIVAL("arrival")
}
