/*
 * Presenter contract: startable with the main screen, and told which bubble type was clicked.
 */
package app.bubbles.presenter

import app.mainscreen.base.MainScreenStartable
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleType

interface BubblePresenterContract : MainScreenStartable{
    fun onBubbleClicked(bubbleType: BubbleType)
}
