package io.dortatia.connect.data.routes

import io.dortatia.connect.data.Location
import io.dortatia.connect.utils.roundToNearestMinute
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * A stop of a segment. Only scheduledTime is always known; the rounded times are the ones shown,
 * and a stop without an estimate is estimated at its scheduled time.
 */
data class Stop(
    val location: Location = Location(),
    val scheduledTime: Date = Date(),
    val estimatedTime: Date? = null,
    val latestTime: Date? = null,
    val task: Task? = null,
    val properties: Properties? = null
) {
    val scheduledTimeRounded: Date
        get() = scheduledTime.roundToNearestMinute()

    val estimatedTimeRounded: Date
        get() = (estimatedTime ?: scheduledTime).roundToNearestMinute()

    val latestTimeRounded: Date?
        get() = latestTime?.roundToNearestMinute()

    /**
     * The driver's task at this stop; status "open" means it has not been done yet.
     */
    data class Task(
        val status: String? = null
    )

    /**
     * The counts are only given for parking stations of shared vehicles.
     */
    data class Properties(
        val platform: String? = null,
        val parkingStation: Boolean = false,
        val availableParkingSpaceCount: Double? = null,
        val availableVehicleCount: Double? = null
    )
}

/**
 * Delay in whole minutes of the estimated against the scheduled time; negative when early.
 */
fun Stop.calculateDisruption(): Int =
    TimeUnit.MILLISECONDS.toMinutes(estimatedTimeRounded.time - scheduledTimeRounded.time).toInt()
