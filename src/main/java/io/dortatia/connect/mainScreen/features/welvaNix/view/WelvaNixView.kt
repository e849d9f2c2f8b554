/*
 * Declares the calls a presenter makes on the WelvaNix bottom-sheet screen: fading the background,
 * toggling clicks, hiding or collapsing the sheet, and binding data.
 */
package io.dortatia.connect.mainScreen.features.welvaNix.view

import io.dortatia.connect.mainScreen.features.welvaNix.model.WelvaNixModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface WelvaNixView : MainScreenViewMixin {
    fun setBackgroundAlpha(alpha: Int)
    fun disableClicks()
    fun enableClicks()
    fun hideBottomSheet()
    fun collapseBottomSheet()
    fun disallowHiding()
    fun showWelvaNix(welvaNixModel: WelvaNixModel)
}
