/*
 * Lists what a presenter can ask of the mode comparison screen: replace its models, shift it
 * vertically, and show or hide its list.
 */
package io.dortatia.connect.mainScreen.features.modeComparison.view

import io.dortatia.connect.mainScreen.features.modeComparison.model.ModeComparisonModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface ModeComparisonView: MainScreenViewMixin {

    fun showModeComparisons(modeComparisonModels: List<ModeComparisonModel>)

    fun setVerticalTranslation(verticalTranslation: Float)

    fun showRecyclerView()

    fun hideRecyclerView()
}
