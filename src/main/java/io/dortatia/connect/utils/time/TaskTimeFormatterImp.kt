/*
 * Chooses between a countdown and a clock time for a task by comparing its date with the injected
 * clock. The result uses one string for both text and highlight.
 */
package io.dortatia.connect.utils.time

import android.content.res.Resources
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.formatTime
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class TaskTimeFormatterImp @Inject constructor(
    private val resources: Resources,
    private val clock: Clock
) : TaskTimeFormatter {

    override fun format(date: Date, taskType: TaskTimeFormatter.TaskType): TaskTimeFormatter.FormattedTaskTime {
        val millisUntilTask = date.time - clock.currentTimeMillis()
        // A zero countdownMinutes never counts down. A negative remainder is under the limit, so
        // past tasks count down too. With 60, a task 30 minutes ahead gives a countdown and one 90
        // minutes ahead gives the clock time.
        val isCountdown = taskType.countdownMinutes > 0 &&
            millisUntilTask <= TimeUnit.MINUTES.toMillis(taskType.countdownMinutes.toLong())
        val text = if (isCountdown) {
            DateTimeUtils.formatDuration(resources, millisUntilTask)
        } else {
            date.formatTime()
        }
        return TaskTimeFormatter.FormattedTaskTime(text, text)
    }
}
