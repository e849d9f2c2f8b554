/*
 * Turns a Calendar into a DateModel whose label is today or tomorrow from string resources, or
 * else a formatted date, and keeps the calendar's millisecond timestamp.
 */
package timepicker.mapper

import android.content.res.Resources
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.timePicker.model.DateModel
import io.dortatia.connect.utils.formatCalendarWithPattern
import io.dortatia.connect.utils.isToday
import io.dortatia.connect.utils.isTomorrow
import java.util.Calendar

class DateCalendarMapper(private val resources: Resources) : CalendarMapper<DateModel> {

  override fun mapDataModelToViewModel(dataModel: Calendar): DateModel {
    // Today is checked before tomorrow; any other day uses the pattern E, dd MMM yyyy.
    val dateString = when {
      isToday(dataModel) -> resources.getString(R.string.today)
      isTomorrow(dataModel) -> resources.getString(R.string.tomorrow)
      else -> dataModel.formatCalendarWithPattern("E, dd MMM yyyy")
    }
    return DateModel(dateString, dataModel.timeInMillis)
  }
}
