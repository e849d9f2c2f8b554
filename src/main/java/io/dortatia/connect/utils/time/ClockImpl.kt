/*
 * The production Clock. Every member comes from System.currentTimeMillis() and reads it again on
 * each call, so two reads can differ. Each Calendar member builds a new Calendar in the default
 * time zone.
 */
package io.dortatia.connect.utils.time

import java.util.Calendar
import java.util.Date
import javax.inject.Inject

class ClockImpl @Inject constructor() : Clock {

    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    override fun now(): Long = currentTimeMillis()

    override val systemTimeMillis: Long
        get() = currentTimeMillis()

    override val currentDate: Date
        get() = Date(currentTimeMillis())

    override fun getCalendar(): Calendar = Calendar.getInstance().apply { timeInMillis = currentTimeMillis() }

    override fun currentCalendar(): Calendar = getCalendar()

    override fun systemCalendar(): Calendar = getCalendar()
}
