/*
 * Screen operations the time picker presenter calls to update the view: shortcut selection and
 * labels, date text with slide direction, the confirm button state, the shown time, and the date
 * and time dialogs.
 */
package io.dortatia.connect.mainScreen.features.timePicker.view

import io.dortatia.connect.mainScreen.features.timePicker.model.TimeModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface TimePickerView : MainScreenViewMixin {

    fun disableConfirmButton()

    fun selectThirdShortcut()

    fun selectFirstShortcut()

    fun slideDayInFromRight()

    fun showTime(timeModel: TimeModel)

    fun setArriveShortcutLabels()

    fun enableConfirmButton()

    fun slideDayInFromLeft()

    fun showDatePicker(year: Int, month: Int, day: Int)

    fun selectSecondShortcut()

    fun clearShortcutSelection()

    fun showTimePicker(hour: Int, minute: Int)

    fun setDateText(dateString: String)

    fun setDepartShortcutLabels()


}
