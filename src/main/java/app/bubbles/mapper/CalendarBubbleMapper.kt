/*
 * Turns a selected Calendar into the time bubble's model: a styled label, an accessibility
 * description and a click action labelled for adjusting the time. The label depends first on
 * whether the time interactor is in arrival mode, then on whether the calendar is now, and
 * otherwise falls back to a bold relative date.
 */
package app.bubbles.mapper

import android.content.res.Resources
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.accessibility.AccessibilityNodeInfo
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleType
import io.dortatia.connect.utils.bold
import io.dortatia.connect.utils.formatRelativeDate
import io.dortatia.connect.utils.time.DateTimeInfo
import io.dortatia.connect.utils.time.TimeInteractor
import io.dortatia.connect.utils.formatWithStyle
import io.dortatia.connect.utils.isNow
import java.util.Calendar
import timepicker.mapper.CalendarMapper

internal class CalendarBubbleMapper(private val resources: Resources, private val timeInteractor: TimeInteractor) : CalendarMapper<BubbleModel> {
    override fun mapDataModelToViewModel(dataModel: Calendar): BubbleModel {

        var builder: SpannableStringBuilder
        var timeContentDescription : String

        when  {
            // Arrival mode is checked first, so an arrival time that is also now still gets the
            // arrive label rather than the schedule prompt.
            timeInteractor.getDateTimeInfo() == DateTimeInfo.ARRIVAL->{
                val dateAsString = dataModel.formatRelativeDate(resources).capitalize()

                val arrive = resources.getString(R.string.arrive);
                val arriveStr = "$arrive: $dateAsString"
                // Only the date part inside the prefixed text is bolded, and the description
                // formats the styled builder itself.
                builder =arriveStr.formatWithStyle(Typeface.BOLD,dateAsString)
                timeContentDescription =resources.getString(R.string.selected_time,builder)
            }
            // A current time shows the schedule-trip prompt without bolding, and the same text is
            // used as the description.
            isNow(dataModel)->{
                timeContentDescription =resources.getString(R.string.schedule_trip);
                val dateAsString = resources.getString(R.string.schedule_trip)
                builder = SpannableStringBuilder(dateAsString)

            }
            else ->{

                val dateAsString = dataModel.formatRelativeDate(resources).capitalize()
                builder = dateAsString.bold()
                timeContentDescription = resources.getString(R.string.selected_time,dateAsString)
            }
        }
        // All three branches share this click action, labelled with the adjust-time string.
        var timeAction =
            AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,resources.getString(R.string.adjust_time) )

        return BubbleModel(
            text =builder,contentDescription = timeContentDescription,accessibilityAction = timeAction,iconResource = R.drawable.icon_time_picker,type = BubbleType.TIME_BUBBLE)
    }


}
