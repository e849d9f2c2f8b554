/*
 * Interface with one inject call for a BubblesLayout.
 */
package app.bubbles.factory

import io.dortatia.connect.mainScreen.features.bubbles.view.BubblesLayout

interface  BubblesLayoutAttacher{
    fun inject(bubblesLayout: BubblesLayout)
}
