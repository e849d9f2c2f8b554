/*
 * Reads minute and 24-hour hour into a TimeModel; 14:05 gives minute 5, hour 14.
 */
package timepicker.mapper

import io.dortatia.connect.mainScreen.features.timePicker.model.TimeModel
import java.util.Calendar

class TimeCalendarMapper : CalendarMapper<TimeModel> {

  override fun mapDataModelToViewModel(dataModel: Calendar): TimeModel {
    val minute = dataModel.get(Calendar.MINUTE)
    val hour = dataModel.get(Calendar.HOUR_OF_DAY)

    return TimeModel(minute, hour)
  }
}
