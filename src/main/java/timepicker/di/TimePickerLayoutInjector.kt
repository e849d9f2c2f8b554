/*
 * Declares the injection hook a component implements for TimePickerLayout.
 */
package timepicker.di

import io.dortatia.connect.mainScreen.features.timePicker.view.TimePickerLayout

interface TimePickerLayoutInjector {

  fun inject(timePickerLayout: TimePickerLayout)
}
