package io.dortatia.connect.data.regions

import java.util.Date

/**
 * Start is inclusive and finish exclusive.
 */
data class UpcomingOperatingPeriod(
    val start: Date,
    val finish: Date
)
