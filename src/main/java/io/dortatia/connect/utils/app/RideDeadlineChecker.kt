/*
 * Checks a booked ride against a feedback window that ends a configured number of days after the
 * latest time of the ride's dropoff stop.
 */
package io.dortatia.connect.utils.app

import io.dortatia.connect.data.ride.BookedRide
import io.dortatia.connect.data.ride.getDropoffStop
import io.dortatia.connect.utils.time.Clock
import app.core.common.config.AppConfiguration

import java.util.Calendar

class RideDeadlineChecker(
        private val appConfiguration: AppConfiguration,
        private val clock: Clock
) {

    fun isDropoffTimePassed(ride: BookedRide?): Boolean {
        val latestTime = ride?.getDropoffStop()?.latestTime

        // A missing ride, dropoff stop or latest time all give false.
        if (ride == null || latestTime == null) {
            return false
        }

        val calendar = clock.getCalendar()
        calendar.time = latestTime
        // With a span of 3, the window ends 72 hours after latestTime, and the result stays true
        // until the clock passes that point.
        calendar.add(Calendar.DAY_OF_YEAR, appConfiguration.userFeedbackDisplayTimeSpan)

        return clock.currentTimeMillis() <= calendar.timeInMillis
    }

}
