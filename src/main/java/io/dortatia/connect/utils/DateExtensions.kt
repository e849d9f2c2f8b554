/*
 * Date helpers that format times for display, as relative labels, locale-ordered patterns or
 * fixed-locale ISO text, and that compare calendar days. The today, tomorrow, week and now checks
 * compare against a fresh Calendar.getInstance(), so their answers depend on the clock at the
 * moment of the call.
 */
package io.dortatia.connect.utils

import android.content.Context
import android.content.res.Resources
import android.text.format.DateUtils
import io.dortatia.connect.freyung.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Changes the receiver calendar itself and returns its new time, so the caller's calendar moves
 * too.
 */
fun Calendar.addMinutes(minutes: Int): Date {
    this.add(Calendar.MINUTE, minutes)
    return this.time
}

fun Date.formatDateNoYear(context: Context): String {
    return DateUtils.formatDateTime(context, this.time,
        DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_NUMERIC_DATE)
}

fun Calendar.formatCalendarTime(): String {
    return time.formatTime()
}

fun Date.formatTime(): String {
    return DateFormat.getTimeInstance(DateFormat.SHORT).format(this)
}

/**
 * The branch order matters: the current minute also counts as today, and today also falls inside
 * the week check. Three days ahead shows the weekday and the time, and ten days ahead shows the
 * day and month. Past days also fall to the last branch, because the offset check only looks at
 * today and later days.
 */
fun Calendar.formatRelativeDate(resources: Resources): String {
    val dateStr = when {
        isNow(this) -> resources.getString(R.string.now)
        isToday(this) -> this.formatCalendarTime()
        isWithinNextWeek(this) -> "${this.formatCalendarWithPattern("E")}, ${this.formatCalendarTime()}"
        else -> "${this.formatCalendarWithPattern("dd MMM")}, ${this.formatCalendarTime()}"
    }

    return dateStr
}

/**
 * Seconds are ignored, so any time within the current minute of today counts as now.
 */
fun isNow(calendar: Calendar): Boolean {
    val now = Calendar.getInstance()
    return isSameDay(now, calendar) && isSameHourMinute(now, calendar)
}

fun isSameHourMinute(calendar1: Calendar, calendar2: Calendar): Boolean {
    val pickupMinute = calendar1.get(Calendar.MINUTE)
    val pickupHour = calendar1.get(Calendar.HOUR_OF_DAY)
    return calendar2.get(Calendar.MINUTE) == pickupMinute &&
            calendar2.get(Calendar.HOUR_OF_DAY) == pickupHour
}

fun Calendar.formatIsoDateTime(): String {
    // The locale is fixed to ENGLISH so that the text does not depend on the device locale.
    val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH)
    return df.format(this.time)
}

/**
 * Parses a server date string in the format formatIsoDateTime writes (and Gson reads), e.g. the
 * estimated times of the upcoming rides.
 */
fun parseDate(date: String): Date =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.ENGLISH).parse(date)!!

fun Calendar.formatCalendarWithPattern(pattern: String) = time.formatDateWithPattern(pattern)

fun Date.formatDateWithPattern(pattern: String): String {
    val locale = Locale.getDefault()
    // Turns a skeleton such as "E" or "dd MMM" into the field order and punctuation that the
    // default locale uses.
    val localisedPattern = android.text.format.DateFormat.getBestDateTimePattern(locale, pattern)
    return SimpleDateFormat(localisedPattern, locale).format(this)
}

fun isTomorrow(calendar: Calendar) = isDayOffsetMatch(calendar, 1)

fun isToday(calendar: Calendar) = isDayOffsetMatch(calendar, 0)

/**
 * Offset 6 covers today and the six days after it, which is seven days in total.
 */
private fun isWithinNextWeek(calendar: Calendar) = isDayOffsetMatch(calendar, 6)

// Whether the calendar falls on today or on one of the following offset days.
fun isDayOffsetMatch(calendar: Calendar, offset: Int): Boolean {
    // The range is inclusive and starts at today. Offset 1 checks today and tomorrow, and a
    // negative offset checks nothing and returns false.
    for (i in 0..offset) {
        val offsetDay = Calendar.getInstance()
        offsetDay.add(Calendar.DAY_OF_MONTH, i)
        if (isSameDay(offsetDay, calendar)) return true
    }
    return false
}

/**
 * Compares day, month and year as each calendar reports them in its own time zone.
 */
fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
    val day = calendar1.get(Calendar.DAY_OF_MONTH)
    val month = calendar1.get(Calendar.MONTH)
    val year = calendar1.get(Calendar.YEAR)
    return calendar2.get(Calendar.DAY_OF_MONTH) == day &&
            calendar2.get(Calendar.MONTH) == month &&
            calendar2.get(Calendar.YEAR) == year
}

/**
 * Adding 30 seconds and then zeroing the seconds rounds: 10:15:29 becomes 10:15:59 and then
 * 10:15:00, while 10:15:30 becomes 10:16:00.
 */
fun Date.roundToNearestMinute(): Date {
    val c = Calendar.getInstance()
    c.time = this
    c.add(Calendar.SECOND, 30)
    c.set(Calendar.SECOND, 0)
    return c.time
}
