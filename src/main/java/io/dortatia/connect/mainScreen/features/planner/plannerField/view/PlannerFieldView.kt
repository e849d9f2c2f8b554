/*
 * Contract the planner field presenter uses to clear the text and show or hide the icon button.
 */
package io.dortatia.connect.mainScreen.features.planner.plannerField.view

import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

internal interface PlannerFieldView : MainScreenViewMixin {

    fun clearText()

    fun showIcon()

    fun hideIcon()
}
