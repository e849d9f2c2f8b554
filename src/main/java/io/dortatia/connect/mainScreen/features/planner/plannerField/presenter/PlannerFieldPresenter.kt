package io.dortatia.connect.mainScreen.features.planner.plannerField.presenter

import app.mainscreen.base.MainScreenStartable

/**
 * Presenter of one planner field: the text typed in it searches places, its icon button clears it.
 */
interface PlannerFieldPresenter : MainScreenStartable {

    fun onIconClicked()

    fun onFocusChanged(hasFocus: Boolean, text: String)

    /**
     * Receives the debounced text of the field while it has focus.
     */
    fun onTextChanged(text: String)
}
