/*
 * Static helpers for elapsed-time arithmetic, calendar-day comparisons and readable duration text,
 * all in the companion object so no instance is needed. The difference helpers treat a missing
 * timestamp as no elapsed time. The day checks build Calendar objects in the default time zone,
 * and the next-day and week checks cut both values to midnight before comparing them.
 */
package io.dortatia.connect.utils

import android.content.res.Resources

import io.dortatia.connect.freyung.R

import java.util.Calendar
import java.util.concurrent.TimeUnit

class DateTimeUtils {

    companion object {
        /**
         * Returns other minus this, or 0 when either end is null; a negative result means other is
         * earlier.
         */
        private fun Long?.millisBetween(other: Long?) = if (this != null && other != null) other - this else 0L

        fun minutesBetween(startTimeMillis: Long?, endTimeMillis: Long?) =
            startTimeMillis.millisBetween(endTimeMillis).toMinutes()

        fun secondsBetween(startTimeMillis: Long?, endTimeMillis: Long?) =
            TimeUnit.MILLISECONDS.toSeconds(startTimeMillis.millisBetween(endTimeMillis)).toInt()

        /**
         * True only when the end falls on the calendar day right after the start, whatever the
         * time of day: 23:30 on one day and 00:10 on the next gives true, while the same day or
         * two days later gives false.
         */
        fun isNextDay(startTimeMillis: Long, endTimeMillis: Long): Boolean {
            val todayCalendar = Calendar.getInstance()
                .apply {
                    timeInMillis = startTimeMillis
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

            val tomorrowCalendar = Calendar.getInstance()
                .apply {
                    timeInMillis = endTimeMillis
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

            // Calendar arithmetic keeps days with a daylight saving change correct
            todayCalendar.add(Calendar.DAY_OF_YEAR, 1)
            return tomorrowCalendar.timeInMillis == todayCalendar.timeInMillis
        }

        fun isSameDay(timestamp: Long, otherTimeStamp: Long): Boolean {
            val calendar = Calendar.getInstance().apply {
                timeInMillis = timestamp
            }
            val otherCalendar = Calendar.getInstance().apply { timeInMillis = otherTimeStamp }
            return calendar.isSameCalendarDay(otherCalendar)
        }

        /**
         * Day of year repeats every year, so year and era are compared as well.
         */
        private fun Calendar.isSameCalendarDay(otherCalendar: Calendar): Boolean {
            val sameYear = get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)
            val sameDay = get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR)
            val sameEra = get(Calendar.ERA) == otherCalendar.get(Calendar.ERA)
            return sameEra && sameYear && sameDay
        }

        /**
         * True when the other timestamp's day is at most six days after this one's: a Monday start
         * accepts up to Sunday. Only this upper bound is compared, so any earlier day also gives
         * true.
         */
        fun isWithinWeek(timestamp: Long, otherTimestamp: Long): Boolean {
            val calendar = Calendar.getInstance()
                .apply {
                    timeInMillis = timestamp
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

            val otherCalendar = Calendar.getInstance()
                .apply {
                    timeInMillis = otherTimestamp
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }

            // Calendar arithmetic keeps weeks with a daylight saving change correct
            calendar.add(Calendar.DAY_OF_YEAR, 6)
            return otherCalendar.timeInMillis <= calendar.timeInMillis
        }

        /**
         * Shows only the largest unit, adding leftover minutes only to hours. For example,
         * 5,400,000 ms gives 0 days, 1 hour and 30 minutes, so the output is the hour string, a
         * space and the minute string. Anything under one minute, negatives included, gives the
         * less-than-minute string, and null gives an empty string.
         */
        fun formatDuration(resources: Resources, durationMillis: Long?): String {
            var formatted = ""

            if (durationMillis != null) {
                val days = TimeUnit.MILLISECONDS.toDays(durationMillis)
                val hours = TimeUnit.MILLISECONDS.toHours(durationMillis) % 24
                val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60

                formatted = if (days > 0) {
                    val daysStringRes = if (days.toInt() == 1) R.string.day else R.string.days
                    resources.getString(daysStringRes, days)

                } else if (hours > 0) {
                    val hourStringRes = if (hours.toInt() == 1) R.string.hour else R.string.hours
                    val hoursString = resources.getString(
                        hourStringRes,
                        hours
                    )
                    hoursString + (if (minutes > 0) " " + resources.getString(R.string.min, minutes.toString()) else "")
                } else if (minutes < 1) {
                    resources.getString(R.string.less_than_min)
                } else {
                    resources.getString(R.string.min, minutes.toString())
                }
            }

            return formatted
        }

        /**
         * Truncates toward zero, so 119,999 ms gives 1 minute.
         */
        fun Long.toMinutes() = TimeUnit.MILLISECONDS.toMinutes(this).toInt()
    }
}
