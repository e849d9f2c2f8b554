package io.dortatia.connect.utils.time

import java.util.Calendar
import java.util.Date

/**
 * The current time, behind an interface so that time-dependent code can be tested. Every member
 * reads the same wall clock.
 */
interface Clock {

    /** Milliseconds since the epoch. */
    fun currentTimeMillis(): Long

    fun now(): Long

    val systemTimeMillis: Long

    val currentDate: Date

    /** A new Calendar set to now, in the default time zone. */
    fun getCalendar(): Calendar

    fun currentCalendar(): Calendar

    fun systemCalendar(): Calendar
}
