/*
 * Keeps two route-search selections in one singleton: committed, which searches read, and pending,
 * which the picker edits. Edits replace pending with modified copies. commit() copies pending into
 * committed, and reset() copies committed back. A stored Calendar is not changed after it is
 * stored, because every read goes through resolve(), which clones it. Pending changes go out on
 * two BehaviorSubjects. One carries the direction. The other only signals a date change, and each
 * signal makes subscribers map pending again. A selection flagged isNow resolves to the clock's
 * time at every read.
 */
package io.dortatia.connect.utils.time

import io.dortatia.connect.mainScreen.features.timePicker.model.TimePickerShortcutEnum
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import timepicker.mapper.CalendarMapper

@Singleton
class TimeInteractorImpl @Inject constructor(
    private val clock: Clock
) : TimeInteractor {

    /**
     * One selection. While [isNow] is set, [calendar] is ignored and the clock's current time is
     * used.
     */
    private data class Selection(
        val calendar: Calendar,
        val isNow: Boolean,
        val direction: DateTimeInfo,
        val shortcut: TimePickerShortcutEnum
    )

    /**
     * Both start as departure-now. Pending may share committed's instance because a Selection is
     * replaced, not changed in place.
     */
    private var committed = defaultSelection()
    private var pending = committed

    /**
     * A BehaviorSubject replays its latest value, so a new subscriber gets the current direction
     * at once.
     */
    private val directionSubject = BehaviorSubject.createDefault(pending.direction)
    private val dateChangedSubject = BehaviorSubject.createDefault(Unit)

    override fun direction(): DateTimeInfo = pending.direction

    override fun setDirection(direction: DateTimeInfo) {
        pending = pending.copy(direction = direction)
        directionSubject.onNext(direction)
    }

    override fun getByParamObservable(): Observable<DateTimeInfo> = directionSubject.hide()

    /**
     * Each Unit resolves pending at the moment of delivery, so an isNow selection emits the time
     * then, not the time of the change.
     */
    override fun <V> getDateModifiedByUserObservable(mapper: CalendarMapper<V>): Observable<V> =
        dateChangedSubject.map { mapper.mapDataModelToViewModel(pending.resolve()) }

    /**
     * Compares with midnight today in the default zone. For example, 00:05 today is not past,
     * while 23:59 yesterday is.
     */
    override fun isDateInPast(): Boolean {
        val startOfToday = clock.getCalendar().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return pending.resolve().before(startOfToday)
    }

    override fun setShortcut(shortcut: TimePickerShortcutEnum) {
        pending = pending.copy(shortcut = shortcut)
    }

    /**
     * Edits a clone of the resolved pending time, so setting an hour while the selection is "now"
     * starts from today's date.
     */
    override fun setTime(hour: Int, minute: Int) = editPendingCalendar {
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, minute)
    }

    override fun setDate(year: Int, month: Int, day: Int) = editPendingCalendar {
        set(year, month, day)
    }

    /**
     * Counts from the clock, not from the pending time. An offset of 15 at 10:02:40 gives
     * 10:17:00, because seconds are zeroed.
     */
    override fun setOffsetMinutes(minutes: Int) {
        setPendingCalendar(clock.getCalendar().apply { add(Calendar.MINUTE, minutes) })
    }

    override fun setToNow() {
        // Keeps the old calendar, which resolve() ignores while isNow is set. Direction and
        // shortcut stay as they were.
        pending = pending.copy(isNow = true)
        dateChangedSubject.onNext(Unit)
    }

    override fun getYear(): Int = pending.resolve().get(Calendar.YEAR)

    override fun getMonth(): Int = pending.resolve().get(Calendar.MONTH)

    override fun getDay(): Int = pending.resolve().get(Calendar.DAY_OF_MONTH)

    override fun getHour(): Int = pending.resolve().get(Calendar.HOUR_OF_DAY)

    override fun getMinute(): Int = pending.resolve().get(Calendar.MINUTE)

    override fun clear() = setToNow()

    override fun resetToDefault() = setPending(defaultSelection())

    override fun reset() = setPending(committed)

    /**
     * Emits nothing, because subscribers already saw every pending change.
     */
    override fun commit() {
        committed = pending
    }

    /**
     * Replaces both selections and sets the shortcut to NONE. The seconds of the given date are
     * kept, unlike picker edits.
     */
    override fun setDate(date: Date, dateTimeInfo: DateTimeInfo) {
        val calendar = Calendar.getInstance().apply { time = date }
        committed = Selection(calendar, false, dateTimeInfo, TimePickerShortcutEnum.NONE)
        setPending(committed)
    }

    override fun setDepartureNow() {
        committed = defaultSelection()
        setPending(committed)
    }

    /**
     * Reads committed, so uncommitted picker edits do not affect searches.
     */
    override fun isNow(): Boolean = committed.isNow

    override fun getShortcut(): TimePickerShortcutEnum = committed.shortcut

    override fun getDateTime(): DateTimeInfo = committed.direction

    override fun getDateTimeInfo(): DateTimeInfo = committed.direction

    override fun formatAt(mapper: CalendarMapper<String>): String = mapTime(mapper)

    override fun <V> mapTime(mapper: CalendarMapper<V>): V =
        mapper.mapDataModelToViewModel(committed.resolve())

    private fun defaultSelection() =
        Selection(clock.getCalendar(), true, DateTimeInfo.DEPARTURE, TimePickerShortcutEnum.NONE)

    /** A copy of the selected time, or the current time while the selection is "now". */
    private fun Selection.resolve(): Calendar =
        if (isNow) clock.getCalendar() else calendar.clone() as Calendar

    private fun editPendingCalendar(edit: Calendar.() -> Unit) {
        setPendingCalendar(pending.resolve().apply(edit))
    }

    /**
     * Every pending date edit passes through here. It zeroes seconds and milliseconds, clears
     * isNow so resolve() returns this time, and emits a date change but no direction change.
     */
    private fun setPendingCalendar(calendar: Calendar) {
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        pending = pending.copy(calendar = calendar, isNow = false)
        dateChangedSubject.onNext(Unit)
    }

    /**
     * Emits on both subjects, because replacing the whole selection can change the direction as
     * well as the date.
     */
    private fun setPending(selection: Selection) {
        pending = selection
        directionSubject.onNext(selection.direction)
        dateChangedSubject.onNext(Unit)
    }
}
