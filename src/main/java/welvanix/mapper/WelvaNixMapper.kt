/*
 * Turns a list of regions into the display model for the operating-hours panel, using only the
 * first region. The headline comes from the first upcoming period: it is either "running until"
 * text in the running color, or the next time window in the not-running color. Up to three further
 * periods become short day and time rows. Resources and the application context supply the
 * strings, colors and locale-aware date formats.
 */
package welvanix.mapper

import android.app.Application
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import io.dortatia.connect.data.regions.BaseRegionsMapper
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.regions.UpcomingOperatingPeriod
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.welvaNix.model.NextWelvaNixModel
import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import io.dortatia.connect.utils.formatDateNoYear
import io.dortatia.connect.utils.formatDateWithPattern
import io.dortatia.connect.utils.formatTime
import java.util.Date

class WelvaNixMapper(
    private val application: Application,
    private val resources: Resources
) : BaseRegionsMapper<WelvaNixModel> {

    companion object {}

    /**
     * first() throws NoSuchElementException on an empty list, so callers must pass at least one
     * region, and any extra regions are ignored.
     */
    override fun mapDataModelToViewModel(dataModel: List<Region>): WelvaNixModel {
        val region = dataModel.first()
        return mapRegion(region)
    }

    private fun mapRegion(region: Region): WelvaNixModel {
        // With no periods, the model gets false as its fourth argument and no next-date list,
        // unlike the true used in the other branch.
        return if (region.upcomingOperatingPeriods.isEmpty()) {
            mapNoOperatingHours(region)
        } else {
            val operatingPeriod = region.upcomingOperatingPeriods[0] // Next operating period
            val title: String
            val untilText: String
            val color: Int

            // The running check uses the device clock at mapping time, so the same data maps to
            // different text and color as time passes.
            if (isRunning(operatingPeriod)) {
                title = resources.getString(R.string.shuttles_are_running, region.brandName)
                untilText = formatUntilString(operatingPeriod.finish, R.string.until_interval)

                color = ContextCompat.getColor(application, R.color.text_running)
            } else {
                title = resources.getString(R.string.out_operational_hours, region.brandName)
                untilText = formatIntervalRange(
                    operatingPeriod.start,
                    operatingPeriod.finish,
                    R.string.next_interval
                )
                color = ContextCompat.getColor(application, R.color.text_not_running)
            }

            val nextDatesText: String
            val haveNextDates: Boolean
            // A single period means the headline already used it, so there is nothing left for the
            // next-dates list, which buildNextDates then returns empty.
            if (region.upcomingOperatingPeriods.size == 1) {
                nextDatesText = resources.getString(R.string.no_upcoming_dates_announced)
                haveNextDates = false
            } else {
                nextDatesText = resources.getString(R.string.next_dates)
                haveNextDates = true
            }

            val nextDates = buildNextDates(region.upcomingOperatingPeriods)

            WelvaNixModel(
                title,
                color,
                untilText,
                true,
                nextDatesText,
                haveNextDates,
                nextDates
            )
        }
    }

    private fun mapNoOperatingHours(region: Region): WelvaNixModel {
        val title = resources.getString(R.string.out_operational_hours, region.brandName)
        val color = ContextCompat.getColor(application, R.color.text_not_running)

        val description = resources.getString(R.string.no_upcoming_dates_announced)

        // Uses the four-argument constructor, so the remaining model fields take whatever defaults
        // WelvaNixModel declares.
        return WelvaNixModel(title, color, description, false)
    }

    /**
     * Builds "weekday (date) | time" from one instant, for example "Friday (date) | 18:00", and
     * places it into the given string resource as its single format argument.
     */
    private fun formatUntilString(date: Date, @StringRes intervalStringResourceId: Int): String {
        val intervalString = date.formatDateWithPattern("EEEE") + " " +
                "(${date.formatDateNoYear(application)})" +
                " | ${date.formatTime()}"
        return resources.getString(intervalStringResourceId, intervalString)
    }

    /**
     * Same layout as formatUntilString, with the finish time appended as " - time"; the finish
     * date is not shown, so a period crossing midnight reads as a plain time range.
     */
    private fun formatIntervalRange(
        start: Date,
        finish: Date,
        @StringRes intervalStringResourceId: Int
    ): String {
        val intervalString = start.formatDateWithPattern("EEEE") + " " +
                "(${start.formatDateNoYear(application)})" +
                " | ${start.formatTime()}" + " - ${finish.formatTime()}"
        return resources.getString(intervalStringResourceId, intervalString)
    }

    /**
     * Half-open interval: at exactly the start millisecond the period counts as running, and at
     * exactly the finish millisecond it does not.
     */
    private fun isRunning(operatingPeriod: UpcomingOperatingPeriod): Boolean {
        val startTime = operatingPeriod.start.time
        val finishTime = operatingPeriod.finish.time
        val currentTime = System.currentTimeMillis()
        return currentTime >= startTime && currentTime < finishTime
    }

    /**
     * Build up to three upcoming operating periods.
     *
     * The first one is shown separately, so we skip it
     */
    private fun buildNextDates(upcomingOperatingPeriods: List<UpcomingOperatingPeriod>): List<NextWelvaNixModel> {

        val nextWelvaNix: MutableList<NextWelvaNixModel> = mutableListOf()
        // The loop runs from index 1 up to maxPeriod, so at most three entries are built. With 6
        // periods, end is 4 and indices 1, 2 and 3 are used; with 2, only index 1; with 1, the
        // loop body never runs.
        val maxPeriod = 4
        val end =
            if (upcomingOperatingPeriods.size >= maxPeriod) maxPeriod else upcomingOperatingPeriods.size

        for (i in 1 until end) {
            val operatingPeriod = upcomingOperatingPeriods[i]

            // The pattern "E" gives the abbreviated weekday name, shorter than the full "EEEE"
            // used in the headline.
            val day = operatingPeriod.start.formatDateWithPattern("E")
            val date = operatingPeriod.start.formatDateNoYear(application)

            val startTime = operatingPeriod.start.formatTime()
            val finishTime = operatingPeriod.finish.formatTime()

            val dateString = "$day ($date)"
            val intervalString = "$startTime - $finishTime"

            nextWelvaNix.add(NextWelvaNixModel(dateString, intervalString))
        }

        return nextWelvaNix
    }

}
