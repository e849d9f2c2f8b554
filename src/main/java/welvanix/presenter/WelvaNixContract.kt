/*
 * Presenter contract adding bottom sheet slide and state callbacks to MainScreenStartable.
 */
package welvanix.presenter

import app.mainscreen.base.MainScreenStartable

interface WelvaNixContract: MainScreenStartable {
    fun onSlide(slideOffset: Float)
    fun onStateChanged(state: Int)
}
