package io.dortatia.connect.utils.time

import java.util.Date

/**
 * Formats the time of a ride task (pickup or dropoff): a countdown such as "5 min" while the task
 * is close, otherwise the clock time.
 */
interface TaskTimeFormatter {

    fun format(date: Date, taskType: TaskType): FormattedTaskTime

    /**
     * @property countdownMinutes how far ahead, in minutes, a task is shown as a countdown; 0
     * always shows the clock time.
     */
    class TaskType(val countdownMinutes: Int) {
        companion object {
            fun pickup() = TaskType(COUNTDOWN_MINUTES)

            fun dropoff() = TaskType(COUNTDOWN_MINUTES)
        }
    }

    /**
     * @property text the whole formatted time
     * @property highlight the part of text to emphasise
     */
    data class FormattedTaskTime(val text: String, val highlight: String) {
        val formattedText: String
            get() = text
    }

    companion object {
        private const val COUNTDOWN_MINUTES = 60

        fun pickupTimeType() = TaskType.pickup()

        fun dropoffTimeType() = TaskType.dropoff()

        fun activeRideTimeType() = TaskType(0)

        fun upcomingRideTimeType() = TaskType(0)
    }
}
