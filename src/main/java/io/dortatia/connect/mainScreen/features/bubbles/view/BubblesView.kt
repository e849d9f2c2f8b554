/*
 * Contract for a main-screen view that can display a list of bubble models; BubblesLayout
 * implements it.
 */
package io.dortatia.connect.mainScreen.features.bubbles.view

import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface BubblesView : MainScreenViewMixin {

    fun showBubbles(bubbleModelList: List<BubbleModel>)

}
