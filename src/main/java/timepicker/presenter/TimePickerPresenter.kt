/*
 * Keeps the time picker screen in step with a TimeInteractor. start() subscribes to the
 * interactor's date, time and direction streams, maps their values and pushes them to the view.
 * User actions flow the other way, as time, date, direction, offset or reset calls on the
 * interactor, whose streams then update the view. Manual edits clear the selected shortcut, while
 * shortcut clicks set one. onDoneClicked commits, and onCloseClicked and onViewShown drop
 * uncommitted edits.
 */
package timepicker.presenter

import app.core.common.analytics.AnalyticsSender
import app.mainscreen.base.BaseMainScreenPresenter
import timepicker.mapper.CalendarMapper
import app.mainscreen.navigation.MainScreenRouter
import io.dortatia.connect.mainScreen.features.timePicker.model.DateModel
import io.dortatia.connect.mainScreen.features.timePicker.model.TimeModel
import io.dortatia.connect.mainScreen.features.timePicker.model.TimePickerShortcutEnum
import io.dortatia.connect.mainScreen.features.timePicker.view.TimePickerView
import io.dortatia.connect.utils.DateTimeUtils
import io.dortatia.connect.utils.time.DateTimeInfo
import io.dortatia.connect.utils.time.TimeInteractor
import io.dortatia.connect.utils.dialog.DialogManager
import javax.inject.Inject

class TimePickerPresenter @Inject constructor(
    private val timePickerView: TimePickerView,
    private val mainScreenRouter: MainScreenRouter,
    private val timeInteractor: TimeInteractor,
    private val dateCalendarMapper: CalendarMapper<DateModel>,
    private val timeCalendarMapper: CalendarMapper<TimeModel>,
    private val analyticsSender: AnalyticsSender,
    dialogHelper: DialogManager
) : BaseMainScreenPresenter(timePickerView, mainScreenRouter, dialogHelper), TimePickerPresenterType {

  /**
   * Timestamp of the day last written to the view, compared by isDateChanged; it starts at 0, so
   * the first emission normally passes.
   */
  private var lastDateTimestamp: Long = 0

  /**
   * onDateChanged is the only caller, so the confirm button is rechecked only when the shown day
   * changes.
   */
  private fun handleDecreaseDayButtonState() {
    if (timeInteractor.isDateInPast()) {
      timePickerView.disableConfirmButton()
    } else {
      timePickerView.enableConfirmButton()
    }
  }

  /**
   * Updates the shortcut labels for every direction the interactor reports, not only for changes
   * made through selectDirection.
   */
  private fun observeDirection() {
    val direction = timeInteractor.getByParamObservable()
        .subscribe { onDirectionChanged(it) }
    addDisposable(direction)
  }

  private fun onDirectionChanged(direction: DateTimeInfo) {
    if (direction == DateTimeInfo.DEPARTURE) {
      timePickerView.setDepartShortcutLabels()
    } else {
      timePickerView.setArriveShortcutLabels()
    }
  }

  /**
   * Skips emissions on the day already shown, so a time-only change neither rewrites the date text
   * nor rechecks the confirm button.
   */
  private fun observeDate() {
    val time = timeInteractor.getDateModifiedByUserObservable(dateCalendarMapper)
        .filter { isDateChanged(it) }
        .subscribe { onDateChanged(it) }
    addDisposable(time)
  }

  private fun isDateChanged(dateModel: DateModel): Boolean {
    return !DateTimeUtils.isSameDay(dateModel.timestamp, lastDateTimestamp)
  }

  private fun onDateChanged(model: DateModel) {
    timePickerView.setDateText(model.dateString)
    lastDateTimestamp = model.timestamp
    handleDecreaseDayButtonState()
  }

  /**
   * Unlike dates, every time emission reaches the view unfiltered.
   */
  private fun observeTime() {
    val date = timeInteractor.getDateModifiedByUserObservable(timeCalendarMapper)
        .subscribe { onTimeChanged(it) }
    addDisposable(date)
  }

  private fun onTimeChanged(model: TimeModel) {
    timePickerView.showTime(model)
  }

  /**
   * Runs after each manual edit, since the chosen value no longer matches a shortcut, and clears
   * both the view highlight and the interactor's shortcut.
   */
  private fun resetShortcut() {
    timePickerView.clearShortcutSelection()
    timeInteractor.setShortcut(TimePickerShortcutEnum.NONE)
  }

  override fun resetToInitialState() {
  }

  /**
   * Index 0 means departure and 1 arrival; any other index leaves the direction alone but still
   * clears the shortcut.
   */
  override fun selectDirection(directionIndex: Int) {
    when (directionIndex) {
      0 -> {
        timePickerView.setDepartShortcutLabels()
        timeInteractor.setDirection(DateTimeInfo.DEPARTURE)
      }
      1 -> {
        timePickerView.setArriveShortcutLabels()
        timeInteractor.setDirection(DateTimeInfo.ARRIVAL)
      }
    }
    resetShortcut()
  }

  override fun setTime(hour: Int, minute: Int) {
    timeInteractor.setTime(hour, minute)
    resetShortcut()
  }

  /**
   * The third shortcut sets a +30 minute offset for departures or +90 for arrivals, then stores
   * and highlights the shortcut.
   */
  override fun onThirdClicked() {
    timePickerView.slideDayInFromLeft()
    // This when is an expression, so it must cover every DateTimeInfo value; adding a value needs
    // a branch in each shortcut handler.
    val shortcut = when (timeInteractor.direction()) {
      DateTimeInfo.DEPARTURE -> {
        timeInteractor.setOffsetMinutes(+30)
        TimePickerShortcutEnum.DEPART_THIRD
      }
      DateTimeInfo.ARRIVAL -> {
        timeInteractor.setOffsetMinutes(+90)
        TimePickerShortcutEnum.ARRIVE_THIRD
      }
    }
    timeInteractor.setShortcut(shortcut)
    timePickerView.selectThirdShortcut()
  }

  override fun setDate(year: Int, month: Int, day: Int) {
    timeInteractor.setDate(year, month, day)
    resetShortcut()
  }

  /**
   * The first shortcut sets departures to now and gives arrivals a +30 minute offset; start()
   * highlights it by default.
   */
  override fun onFirstClicked() {
    timePickerView.slideDayInFromLeft()
    val shortcut = when (timeInteractor.direction()) {
      DateTimeInfo.DEPARTURE -> {
        timeInteractor.setToNow()
        TimePickerShortcutEnum.DEPART_FIRST
      }
      DateTimeInfo.ARRIVAL -> {
        timeInteractor.setOffsetMinutes(+30)
        TimePickerShortcutEnum.ARRIVE_FIRST
      }
    }
    timeInteractor.setShortcut(shortcut)
    timePickerView.selectFirstShortcut()
  }

  /**
   * Opens the date picker seeded with the interactor's current year, month and day.
   */
  override fun refreshTime() {
    timePickerView.showDatePicker(timeInteractor.getYear(),
        timeInteractor.getMonth(),
        timeInteractor.getDay())
  }

  /**
   * Discards pending edits with reset() (after onDoneClicked there are none) before returning to
   * the results, which search with the committed time.
   */
  override fun onCloseClicked() {
    timeInteractor.reset()
    mainScreenRouter.onTimePickerSearch()
  }

  /**
   * Restores the interactor's default and clears the shortcut, with the day sliding in from the
   * left.
   */
  override fun onResetClicked() {
    timePickerView.slideDayInFromLeft()
    timeInteractor.resetToDefault()
    resetShortcut()
  }

  /**
   * The second shortcut uses +15 for departures and +60 for arrivals, so the departure shortcuts
   * run now, +15, +30 and the arrival shortcuts +30, +60, +90.
   */
  override fun onSecondClicked() {
    timePickerView.slideDayInFromLeft()
    val shortcut = when (timeInteractor.direction()) {
      DateTimeInfo.DEPARTURE -> {
        timeInteractor.setOffsetMinutes(+15)
        TimePickerShortcutEnum.DEPART_SECOND
      }
      DateTimeInfo.ARRIVAL -> {
        timeInteractor.setOffsetMinutes(+60)
        TimePickerShortcutEnum.ARRIVE_SECOND
      }
    }
    timeInteractor.setShortcut(shortcut)
    timePickerView.selectSecondShortcut()
  }

  /**
   * Calls clear() rather than resetToDefault(), with the day sliding in from the right.
   */
  override fun onClearClicked() {
    timePickerView.slideDayInFromRight()
    timeInteractor.clear()
    resetShortcut()
  }

  /**
   * Opens the time picker seeded with the interactor's current hour and minute.
   */
  override fun refreshDisplay() {
    timePickerView.showTimePicker(timeInteractor.getHour(), timeInteractor.getMinute())
  }

  /**
   * Commits before the analytics event, so later reset() calls from onCloseClicked or onViewShown
   * keep this value.
   */
  override fun onDoneClicked() {
    timeInteractor.commit()
    analyticsSender.sendDoneEvent()
  }

  /**
   * Only notifies the router and analytics; nothing is committed or reset.
   */
  override fun onBackClicked() {
    mainScreenRouter.notifyBackActionPerformed()
    analyticsSender.sendBackEvent()
  }

  /**
   * Edits left uncommitted when the screen was last closed are dropped, so the picker starts from
   * the time the search uses.
   */
  override fun onViewShown() {
    timeInteractor.reset()
  }

  /**
   * Observers are subscribed after super.start(), so each call starts a new set of
   * subscriptions. The first shortcut is then highlighted as the default.
   */
  override fun start() {
    super.start()
    observeDate()
    observeTime()
    observeDirection()
    timePickerView.selectFirstShortcut()
  }
}
