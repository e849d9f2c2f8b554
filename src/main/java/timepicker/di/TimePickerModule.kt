/*
 * Supplies the time picker's Dagger bindings. They are the view passed in at construction, one
 * mapper for DateModel and one for TimeModel, and TimePickerPresenter exposed as
 * TimePickerPresenterType.
 */
package timepicker.di

import android.content.res.Resources
import timepicker.mapper.CalendarMapper
import timepicker.mapper.DateCalendarMapper
import timepicker.mapper.TimeCalendarMapper
import timepicker.presenter.TimePickerPresenter
import timepicker.presenter.TimePickerPresenterType
import io.dortatia.connect.mainScreen.features.timePicker.model.DateModel
import io.dortatia.connect.mainScreen.features.timePicker.model.TimeModel
import io.dortatia.connect.mainScreen.features.timePicker.view.TimePickerView
import dagger.Module
import dagger.Provides

@Module
class TimePickerModule(private val timePickerView: TimePickerView) {

  /**
   * Dagger keys include type arguments, so CalendarMapper<DateModel> and CalendarMapper<TimeModel>
   * are separate bindings and fill the presenter's two mapper parameters.
   */
  @Provides
  fun provideDateMapper(resources: Resources): CalendarMapper<DateModel> {
    return DateCalendarMapper(resources)
  }

  @Provides
  fun provideTimeMapper(): CalendarMapper<TimeModel> {
    return TimeCalendarMapper()
  }

  @Provides
  fun getTimePickerView(): TimePickerView {
    return timePickerView
  }

  @Provides
  fun providePresenter(timePickerPresenter: TimePickerPresenter): TimePickerPresenterType {
    return timePickerPresenter
  }
}
