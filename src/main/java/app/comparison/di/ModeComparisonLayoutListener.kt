package app.comparison.di

import io.dortatia.connect.mainScreen.features.modeComparison.view.ModeComparisonLayout

/**
 * Callback that hands over a [ModeComparisonLayout].
 */
interface ModeComparisonLayoutListener {
    /**
     * Receives the layout instance; the implementor decides where to attach it.
     */
    fun inject(layout: ModeComparisonLayout)
}
