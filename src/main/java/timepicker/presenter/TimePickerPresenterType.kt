/*
 * Declares the actions a time picker presenter handles beyond MainScreenStartable: direction, date
 * and time edits, three shortcuts, and the reset, clear, done, back and close actions.
 */
package timepicker.presenter

import app.mainscreen.base.MainScreenStartable

interface TimePickerPresenterType : MainScreenStartable {

  fun selectDirection(directionIndex: Int)

  fun setTime(hour: Int, minute: Int)

  fun onThirdClicked()

  fun setDate(year: Int, month: Int, day: Int)

  fun onFirstClicked()

  fun refreshTime()

  fun onCloseClicked()

  fun onResetClicked()

  fun onSecondClicked()

  fun onClearClicked()

  fun refreshDisplay()

  fun onDoneClicked()

  fun onBackClicked()

  /**
   * The screen became visible.
   */
  fun onViewShown()
}
