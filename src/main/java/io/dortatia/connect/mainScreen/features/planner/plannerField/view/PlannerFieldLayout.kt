/*
 * Builds one planner input row: an edit text with a label, a clickable icon button, a decorative
 * icon and a progress indicator, backed by an injected presenter. Construction inflates the
 * layout, lays the children out horizontally, attaches focus, click and text listeners, subscribes
 * to text changes and starts the presenter. Focus changes and icon clicks go straight to the
 * presenter. The owning screen drives the field's look and cursor through the public methods, and
 * must call onDestroy to end the text subscription.
 */
package io.dortatia.connect.mainScreen.features.planner.plannerField.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.planner.plannerField.di.DaggerPlannerFieldComponent
import io.dortatia.connect.mainScreen.features.planner.plannerField.di.PlannerFieldModule
import io.dortatia.connect.mainScreen.features.planner.plannerField.presenter.PlannerFieldPresenter
import io.dortatia.connect.utils.ui.TextChangeWatcher
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.feature_planner_field.view.*

internal class PlannerFieldLayout(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs), PlannerFieldView {

    // This is declared before the init block because initializers and init blocks run in source
    // order, and setUp adds the text subscription to this container. Declared after it, the
    // container would still be null at that point.
    private val disposables = CompositeDisposable()

    init {
        setUp(context)
    }

    @Inject
    lateinit var plannerFieldPresenter: PlannerFieldPresenter

    @Inject
    lateinit var inputMethodManager: InputMethodManager

    @Inject
    lateinit var textWatcher: TextChangeWatcher

    override fun View.getLayoutResId(): Int = R.layout.feature_planner_field

    override fun View.onLayoutInflated() {
        DaggerPlannerFieldComponent.builder()
            .mainScreenComponent(mainScreenComponent)
            .plannerFieldModule(PlannerFieldModule(this@PlannerFieldLayout))
            .build()
            .inject(this@PlannerFieldLayout)
    }

    // Clearing the editable passes through the attached text watcher like a typed edit.
    override fun clearText() = plannerFieldEditText.text.clear()

    // This reports the edit text's focus rather than this container's, and the text filter in
    // observeTextChanges depends on it.
    override fun isFocused(): Boolean = plannerFieldEditText.isFocused

    override fun clearFocus() = plannerFieldEditText.clearFocus()

    override fun showIcon() {
        ifi_icon_button.visibility = View.VISIBLE
    }

    override fun hideIcon() {
        ifi_icon_button.visibility = View.GONE
    }

    override fun onDestroy() {
        disposables.clear()
    }

    private fun setUp(context: Context) {
        inflateLayout(this, context)
        setHorizontalOrientation()
        bindListeners()
        observeTextChanges()
        plannerFieldPresenter.start()
    }

    fun setIcon(@DrawableRes drawableId: Int) {
        ifi_icon.setImageDrawable(ContextCompat.getDrawable(context, drawableId))
    }

    fun setOnClickListener(code: () -> Unit) {
        plannerFieldEditText.setOnClickListener {
            code()
        }
    }

    // Dims the icon to 30% opacity so the disabled state shows. enable brings it back to full
    // opacity.
    fun disable() {
        isEnabled = false
        plannerFieldEditText.isEnabled = false
        ifi_icon.alpha = 0.3f
    }

    fun enable() {
        isEnabled = true
        plannerFieldEditText.isEnabled = true
        ifi_icon.alpha = 1.0f
    }

    // Undoes setCursorToEnd by moving the cursor to the start and clearing the selected state that
    // method sets.
    fun reset() {
        setCursorToStart()
        isSelected = false
    }

    // The cursor moves after the text is set so it sits at the end. For "Main St" the selection
    // becomes 7.
    fun setText(text: String) {
        plannerFieldEditText.setText(text)
        plannerFieldEditText.setSelection(getText().length)
    }

    fun setCursorToStart() = plannerFieldEditText.setSelection(0)

    fun setCursorToEnd() {
        plannerFieldEditText.setSelection(getText().length)
        isSelected = true
    }

    // The description goes to the label, so accessibility services read it there instead of on
    // this container.
    override fun setContentDescription(contentDescription: CharSequence?) {
        ifi_label.contentDescription = contentDescription
    }

    fun setHint(@StringRes textResourceId: Int) {
        plannerFieldEditText.setHint(textResourceId)
    }

    fun setFocusActionsEnabled(enabled: Boolean) {
        plannerFieldEditText.setFocusFlags(enabled)
    }

    fun focusEditText() {
        plannerFieldEditText.focusAndShowKeyboard()
    }

    fun hideProgress() {
        ifi_progress.visibility = View.GONE
    }

    fun showProgress() {
        ifi_progress.visibility = View.VISIBLE
    }

    // The small style uses the smaller height and one_column padding on every side, and shows the
    // icon. applyLargeStyle mirrors it with two_column padding and hides the icon.
    fun applySmallStyle() {
        plannerFieldEditText.updateLayoutParams {
            height = resources.getDimensionPixelSize(R.dimen.planner_field_height_small)
        }
        plannerFieldEditText.run {
            setPadding(
                resources.getDimensionPixelSize(R.dimen.one_column),
                resources.getDimensionPixelSize(R.dimen.one_column),
                resources.getDimensionPixelSize(R.dimen.one_column),
                resources.getDimensionPixelSize(R.dimen.one_column)
            )

            setHintTextColor(ContextCompat.getColor(context, R.color.text_planner_input_placeholder))
            setTextColor(ContextCompat.getColorStateList(context, R.color.text_planner_selector))
            // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.planner_text_size_small))
        }

        ifi_icon.visibility = View.VISIBLE
    }

    fun applyLargeStyle() {
        plannerFieldEditText.updateLayoutParams {
            height = resources.getDimensionPixelSize(R.dimen.planner_field_height)
        }
        plannerFieldEditText.run {
            setPadding(
                resources.getDimensionPixelSize(R.dimen.two_column),
                resources.getDimensionPixelSize(R.dimen.two_column),
                resources.getDimensionPixelSize(R.dimen.two_column),
                resources.getDimensionPixelSize(R.dimen.two_column)
            )

            setHintTextColor(ContextCompat.getColor(context, R.color.text_planner_hint_bottom))
            setTextColor(ContextCompat.getColor(context, R.color.text_planner_bottom))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.planner_text_size_standard))
        }

        ifi_icon.visibility = View.GONE
    }

    // These calls only pass a flag to the shared watcher. The subscription made in
    // observeTextChanges stays in place either way.
    fun disableTextWatching() = textWatcher.setEmitEnabled(false)

    fun enableTextWatching() = textWatcher.setEmitEnabled(true)

    fun getTextChangedObservable() = textWatcher.getTextChanges()

    private fun bindListeners() {
        ifi_icon_button.setOnClickListener { plannerFieldPresenter.onIconClicked() }
        // When the field gains focus it also runs its click listener, so code given to
        // setOnClickListener runs whether the user taps the field or focus arrives some other way.
        plannerFieldEditText.setOnFocusChangeListener { v, hasFocus ->
            plannerFieldPresenter.onFocusChanged(hasFocus, getText())
            if (hasFocus) {
                v.callOnClick()
            }
        }
        // This same watcher instance feeds getTextChangedObservable and the presenter stream.
        plannerFieldEditText.addTextChangedListener(textWatcher)
    }

    private fun setHorizontalOrientation() {
        orientation = LinearLayout.HORIZONTAL
    }

    private fun EditText.setFocusFlags(enabled: Boolean) {
        isFocusable = enabled
        isFocusableInTouchMode = enabled
        isLongClickable = enabled
    }

    private fun EditText.focusAndShowKeyboard() {
        requestFocus()
        // Shows the keyboard when it is hidden. When it is shown, the HIDE_IMPLICIT_ONLY flag
        // restricts hiding to a keyboard that was not explicitly requested.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    private fun getText() = plannerFieldEditText.text.toString()

    // Only forward typed text once input pauses and while the field has focus
    private fun observeTextChanges() {
        // Example: typing a, ab, abc within 300 ms emits only abc, 300 ms after the last key. If
        // focus has left the field by then, nothing reaches the presenter.
        disposables.add(
            textWatcher.getTextChanges()
                .debounce(300L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter { isFocused() }
                .subscribe(plannerFieldPresenter::onTextChanged)
        )
    }
}
