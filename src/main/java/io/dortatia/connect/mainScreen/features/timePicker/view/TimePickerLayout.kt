/*
 * Builds the time picker screen: a two-tab depart/arrive row, an inline 24-hour TimePicker, three
 * shortcut buttons, a day text switcher, and confirm, reset, close and search buttons. On
 * construction, setUp inflates the layout, wires each widget to the injected presenter, applies
 * the accessibility setup and then starts the presenter. User input flows one way into the
 * presenter: tab position, time changes, shortcut and button clicks, and dialog results. The
 * presenter calls back through TimePickerView to change labels, selection, date text, slide
 * animations, button state and dialogs.
 */
package io.dortatia.connect.mainScreen.features.timePicker.view

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextSwitcher
import android.widget.TimePicker
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog
import com.philliphsu.bottomsheetpickers.time.grid.GridTimePickerDialog
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.timePicker.di.DaggerTimePickerComponent
import timepicker.di.TimePickerModule
import io.dortatia.connect.mainScreen.features.timePicker.model.TimeModel
import timepicker.presenter.TimePickerPresenterType
import io.dortatia.connect.utils.removeClickAction
import io.dortatia.connect.utils.setAccessibilityActionRes
import java.util.Calendar
import javax.inject.Inject

/**
 * The constructor needs a non-null AttributeSet and has no default parameters, so only the
 * two-argument form exists, as used for inflation from XML.
 */
@Suppress("TooManyFunctions")
class TimePickerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
) : ConstraintLayout(context, attrs), TimePickerView, DatePickerDialog.OnDateSetListener,
    BottomSheetTimePickerDialog.OnTimeSetListener {

    /**
     * Set by the Dagger injection in onLayoutInflated. Any use before that injection, such as the
     * start() call in setUp, throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var timePickerPresenter: TimePickerPresenterType

    /**
     * All setup runs from the constructor, so the layout and its listeners exist as soon as the
     * view is created.
     */
    init {
        setUp(context)
    }

    private fun configureAppearance() {
        // A clickable view consumes touch events, so taps on empty areas of this screen stop here.
        // NO applies only to the container itself, so its children are still reported to
        // accessibility services.
        setBackgroundResource(R.color.background_primary)
        isClickable = true
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    private fun bindListeners() {
        val dateTabs: TabLayout = findViewById(R.id.date_tabs)
        // Both selecting and unselecting re-run the tab accessibility setup, so the clickable
        // state is updated on the tab losing selection as well as on the one gaining it.
        dateTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Selecting the tab that is already selected ends up here and changes nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {
                //nothing to do here
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                refreshTab(
                    this@TimePickerLayout,
                    tab
                )
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                refreshTab(
                    this@TimePickerLayout,
                    tab
                )
                // The tab position is the direction index: 0 is the depart tab and 1 is the arrive
                // tab, matching getDepartTab and getArriveTab.
                timePickerPresenter.selectDirection(tab.position)
            }
        })

        // The inline picker is always 24-hour, unlike the dialog in showTimePicker, which follows
        // the device setting.
        findViewById<TimePicker>(R.id.time_picker).setIs24HourView(true)

        findViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener { view, hour, minute ->
            handleTimeChanged(this, view, hour, minute)
        }

        // Each listener goes through a companion function that forwards to the presenter.
        findViewById<TimePicker>(R.id.time_picker).setOnClickListener { handlePickerClick(this, it) }
        findViewById<Button>(R.id.first_shortcut).setOnClickListener { onFirstShortcutClick(this, it) }
        findViewById<Button>(R.id.second_shortcut).setOnClickListener { onSecondShortcutClick(this, it) }
        findViewById<Button>(R.id.third_shortcut).setOnClickListener { onThirdShortcutClick(this, it) }
        findViewById<Button>(R.id.clear_button).setOnClickListener { onConfirmClick(this, it) }
        findViewById<Button>(R.id.reset_button).setOnClickListener { onResetClick(this, it) }
        findViewById<TextSwitcher>(R.id.dayTimePickerTextSwitcher).setOnClickListener { onDayClick(this, it) }
        findViewById<ImageButton>(R.id.closeTimePickerScreenButton).setOnClickListener { onCloseClick(this, it) }
        findViewById<Button>(R.id.searchButton).setOnClickListener { onSearchClick(this, it) }

    }

    private fun setUpAccessibility() {
        val closeButton = findViewById<ImageButton>(R.id.closeTimePickerScreenButton)
        closeButton.setAccessibilityActionRes(R.string.go_back_action)
        getDepartTab()?.applyTabAccessibility()
        getArriveTab()?.applyTabAccessibility()
        findViewById<TextSwitcher>(R.id.dayTimePickerTextSwitcher).setAccessibilityActionRes(R.string.select_day_button_action)
        findViewById<Button>(R.id.searchButton).setAccessibilityActionRes(R.string.adjust_search_button_action)

        // Stops the TimePicker's children from announcing every text change as the wheels move.
        findViewById<TimePicker>(R.id.time_picker).setAccessibilityDelegate(
            ClickSuppressingAccessibilityDelegate()
        )
    }

    /**
     * A member extension, so it can only be called where a TimePickerLayout is the receiver.
     * refreshTab uses with(view) for this reason. The selected tab gets no click action, and the
     * other tab stays clickable with the select_tab_action label.
     */
    private fun TabLayout.Tab.applyTabAccessibility() {
        if (this.isSelected) {
            this.view.isClickable = false
            view.removeClickAction()
        } else {
            this.view.isClickable = true
            view.setAccessibilityActionRes(R.string.select_tab_action)
        }
    }

    private fun getArriveTab(): TabLayout.Tab? {
        return findViewById<TabLayout>(R.id.date_tabs).getTabAt(1)
    }

    private fun getDepartTab(): TabLayout.Tab? {
        return findViewById<TabLayout>(R.id.date_tabs).getTabAt(0)
    }

    /**
     * The order matters. Views must be inflated before the findViewById calls in the later steps,
     * and injection must have run before start() uses the presenter.
     */
    private fun setUp(context: Context) {
        inflateLayout(this, context)
        configureAppearance()
        bindListeners()
        setUpAccessibility()
        timePickerPresenter.start()
    }


    override fun disableConfirmButton() {
        findViewById<Button>(R.id.clear_button).isEnabled = false
    }

    /**
     * Each select method clears all three shortcuts first, so at most one shortcut is selected at
     * a time.
     */
    override fun selectThirdShortcut() {
        clearShortcutSelection()
        findViewById<Button>(R.id.third_shortcut).isSelected = true
    }

    override fun selectFirstShortcut() {
        clearShortcutSelection()
        findViewById<Button>(R.id.first_shortcut).isSelected = true
    }

    override fun slideDayInFromRight() {
        // This only sets the in-animation. It plays on the next setDateText, because TextSwitcher
        // animates each new text it shows.
        findViewById<TextSwitcher>(R.id.dayTimePickerTextSwitcher).setInAnimation(context, R.anim.anim_slide_in_right)
    }

    override fun showTime(timeModel: TimeModel) {
        // Setting hour and minute can fire the time-changed listener from bindListeners, so the
        // presenter may get setTime calls for these values.
        with(findViewById<TimePicker>(R.id.time_picker)) {
            hour = timeModel.hour
            minute = timeModel.minute
        }
    }

    override fun onDateSet(dialog: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        timePickerPresenter.setDate(
            year = year,
            month = monthOfYear,
            day = dayOfMonth
        )
    }

    override fun setArriveShortcutLabels() {
        // If the arrive tab is already selected, TabLayout reports a reselect, which is ignored.
        // Otherwise onTabSelected runs and calls selectDirection(1) on the presenter.
        getArriveTab()?.select()
        with(findViewById<Button>(R.id.first_shortcut)) {
            text = resources.getString(R.string.arrive_first_shortcut)
        }
        with(findViewById<Button>(R.id.second_shortcut)) {
            text = resources.getString(R.string.arrive_second_shortcut)
        }
        with(findViewById<Button>(R.id.third_shortcut)) {
            text = resources.getString(R.string.arrive_third_shortcut)
        }
    }

    override fun enableConfirmButton() {
        findViewById<Button>(R.id.clear_button).isEnabled = true
    }

    override fun slideDayInFromLeft() {
        findViewById<TextSwitcher>(R.id.dayTimePickerTextSwitcher).setInAnimation(context, R.anim.anim_slide_in_left)
    }

    override fun onShown() {
        super.onShown()
        timePickerPresenter.onViewShown()
    }

    override fun showDatePicker(year: Int, month: Int, day: Int) {
        // If no activity is found, no dialog is shown and nothing is reported to the presenter.
        // The result comes back through onDateSet.
        findActivity(this)?.let { activity ->
            val datePickerFragment = DatePickerDialog.newInstance(
                this, year, month, day
            )
            // Dates before the current day cannot be picked.
            datePickerFragment.setMinDate(Calendar.getInstance())
            datePickerFragment.show(activity.supportFragmentManager, "DatePickerDialog")
        }
    }

    override fun selectSecondShortcut() {
        clearShortcutSelection()
        findViewById<Button>(R.id.second_shortcut).isSelected = true
    }

    override fun clearShortcutSelection() {
        with(findViewById<Button>(R.id.first_shortcut)) {
            isSelected = false
        }
        with(findViewById<Button>(R.id.second_shortcut)) {
            isSelected = false
        }
        with(findViewById<Button>(R.id.third_shortcut)) {
            isSelected = false
        }
    }

    override fun showTimePicker(hour: Int, minute: Int) {
        // The result comes back through onTimeSet, which goes to the same presenter setTime as the
        // inline picker.
        findActivity(this)?.let { activity ->
            GridTimePickerDialog.newInstance(
                this,
                hour,
                minute,
                DateFormat.is24HourFormat(activity)
            ).show(activity.supportFragmentManager, "GridTimePickerDialog")
        }
    }

    override fun setDateText(dateString: String) {
        findViewById<TextSwitcher>(R.id.dayTimePickerTextSwitcher).setText(dateString)
    }

    override fun onTimeSet(viewGroup: ViewGroup?, hourOfDay: Int, minute: Int) {
        timePickerPresenter.setTime(hourOfDay, minute)
    }

    override fun setDepartShortcutLabels() {
        // Same as the arrive case, but selecting tab 0 leads to selectDirection(0).
        getDepartTab()?.select()
        with(findViewById<Button>(R.id.first_shortcut)) {
            text = resources.getString(R.string.depart_first_shortcut)
        }
        with(findViewById<Button>(R.id.second_shortcut)) {
            text = resources.getString(R.string.depart_second_shortcut)
        }
        with(findViewById<Button>(R.id.third_shortcut)) {
            text = resources.getString(R.string.depart_third_shortcut)
        }
    }

    /**
     * Inside this View extension, plain this is the receiver, so the layout is named explicitly
     * for both the module and the injection target.
     */
    override fun View.onLayoutInflated() {
        DaggerTimePickerComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .timePickerModule(TimePickerModule(this@TimePickerLayout))
            .build()
            .inject(this@TimePickerLayout)
    }

    override fun View.getLayoutResId(): Int {
        return R.layout.feature_time_picker
    }


    companion object {
        /**
         * These handlers take the layout as a parameter because companion functions have no
         * instance of their own. Each one makes a single presenter call.
         */
        private fun handleTimeChanged(
            view: TimePickerLayout,
            timePicker: TimePicker,
            hour: Int,
            minute: Int
        ) {
            view.timePickerPresenter.setTime(hour, minute)
        }

        private fun handlePickerClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.refreshDisplay()
        }

        private fun onFirstShortcutClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onFirstClicked()
        }

        private fun onSecondShortcutClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onSecondClicked()
        }

        private fun onThirdShortcutClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onThirdClicked()
        }

        /**
         * The clear_button listener calls onClearClicked. The same button is the one enabled and
         * disabled by enableConfirmButton and disableConfirmButton.
         */
        private fun onConfirmClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onClearClicked()
        }

        private fun onResetClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onResetClicked()

        }

        /**
         * Tapping the day text calls refreshTime on the presenter. It does not open the date
         * dialog directly.
         */
        private fun onDayClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.refreshTime()
        }

        private fun onCloseClick(view: TimePickerLayout, clickListener: View) {
            view.timePickerPresenter.onBackClicked()
        }

        private fun onSearchClick(view: TimePickerLayout, clickListener: View) {
            // The chosen time is committed first, then the screen closes into a new search.
            view.timePickerPresenter.onDoneClicked()
            view.timePickerPresenter.onCloseClicked()

        }

        /**
         * Public entry point used by the tab listener. The with block supplies the
         * TimePickerLayout receiver that the private extension needs.
         */
        fun refreshTab(view: TimePickerLayout, tab: TabLayout.Tab) {
            with(view) {
                tab.applyTabAccessibility()
            }
        }

    }
}
