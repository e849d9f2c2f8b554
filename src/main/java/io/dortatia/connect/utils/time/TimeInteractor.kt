package io.dortatia.connect.utils.time

import io.dortatia.connect.mainScreen.features.timePicker.model.TimePickerShortcutEnum
import io.reactivex.Observable
import java.util.Date
import timepicker.mapper.CalendarMapper

/**
 * The date, time and direction (departure or arrival) of the route search. The time picker edits
 * a pending selection; commit() makes it the selection searches use and reset() drops the edits.
 */
interface TimeInteractor {

    // Pending selection, edited in the time picker

    fun direction(): DateTimeInfo

    fun setDirection(direction: DateTimeInfo)

    /** The pending direction, now and on every change. */
    fun getByParamObservable(): Observable<DateTimeInfo>

    /** The pending date and time mapped by [mapper], now and on every change. */
    fun <V> getDateModifiedByUserObservable(mapper: CalendarMapper<V>): Observable<V>

    /** True when the pending day is before today. */
    fun isDateInPast(): Boolean

    fun setShortcut(shortcut: TimePickerShortcutEnum)

    fun setTime(hour: Int, minute: Int)

    /** [month] is zero-based, as in Calendar and DatePicker. */
    fun setDate(year: Int, month: Int, day: Int)

    /** Sets the pending time to now plus [minutes]. */
    fun setOffsetMinutes(minutes: Int)

    /** Sets the pending time to "now", which follows the clock until it is changed. */
    fun setToNow()

    fun getYear(): Int

    /** Zero-based. */
    fun getMonth(): Int

    fun getDay(): Int

    fun getHour(): Int

    fun getMinute(): Int

    /** Sets the pending time back to now, keeping the direction. */
    fun clear()

    /** Sets the pending selection to departure now. */
    fun resetToDefault()

    /** Drops the pending edits. */
    fun reset()

    fun commit()

    // Committed selection, used by searches

    /** Sets the committed (and pending) selection, e.g. for an automatic search. */
    fun setDate(date: Date, dateTimeInfo: DateTimeInfo)

    fun setDepartureNow()

    /** True when the committed time is "now". */
    fun isNow(): Boolean

    fun getShortcut(): TimePickerShortcutEnum

    fun getDateTime(): DateTimeInfo

    fun getDateTimeInfo(): DateTimeInfo

    fun formatAt(mapper: CalendarMapper<String>): String

    fun <V> mapTime(mapper: CalendarMapper<V>): V
}
