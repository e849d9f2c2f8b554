package io.dortatia.connect.data

import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.utils.time.DateTimeInfo
import java.util.Date

/**
 * A search to run again with the same time, places and tariffs, e.g. after a rejected ad hoc
 * booking.
 */
data class AutomaticSearchData(
    val at: Date,
    val by: DateTimeInfo,
    val from: Location,
    val to: Location,
    val tariffs: List<Tariff>
)
