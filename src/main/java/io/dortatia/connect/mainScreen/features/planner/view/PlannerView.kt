package io.dortatia.connect.mainScreen.features.planner.view

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

/**
 * What PlannerPresenterImpl can do to the planner's origin and destination fields.
 */
interface PlannerView : MainScreenViewMixin {
    fun updateOriginText(text: String)
    fun updateDestinationText(text: String)
    fun disableTextWatchers()
    fun enableTextWatchers()
    fun updateBackButton(@DrawableRes imageResourceId: Int, @StringRes contentDescription: Int)
    fun clearFieldsFocus()
    fun focusOriginField()
    fun focusDestinationField()
    fun disableOriginField()
    fun disableDestinationField()
    fun showOriginField()
    fun hideOriginField()
    fun showDestinationField()
    fun hideDestinationField()
    // The "finding address" hint in an emptied field
    fun showOriginLoadingHint()
    fun showDestinationLoadingHint()
    // Ends the origin (destination) edit: the other field, disabled meanwhile, is enabled again
    fun hideOriginLoadingHint()
    fun hideDestinationLoadingHint()
    // The progress spinner of a field
    fun showOriginLoading()
    fun showDestinationLoading()
    fun hideOriginLoading()
    fun hideDestinationLoading()
    fun selectStartOriginText()
    fun selectStartDestinationText()
    fun hideLoadingState()
    fun animatePlannerAboveCollapsedWelvaNixCard()
    fun animatePlannerAboveHiddenWelvaNixCard()
}
