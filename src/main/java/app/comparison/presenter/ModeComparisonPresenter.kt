package app.comparison.presenter

import app.mainscreen.base.MainScreenStartable

/**
 * The [ModeComparisonPresenter] monitors processes carried out when the
 * user changes modes from the mode comparison bar.
 */
interface ModeComparisonPresenter : MainScreenStartable {
    /**
     * position indexes the list last shown; the implementation ignores positions outside it.
     */
    fun onModeItemClicked(position: Int)
}
