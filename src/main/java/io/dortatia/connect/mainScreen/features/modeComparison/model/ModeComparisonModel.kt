/*
 * Describes one transport option shown for comparison: its icon, accessibility text, mode, and
 * whether it is selected. isSelected is mutable and is part of equals and hashCode.
 */
package io.dortatia.connect.mainScreen.features.modeComparison.model

import androidx.annotation.DrawableRes

data class ModeComparisonModel(
        @DrawableRes val iconResId: Int,
        val contentDescription: String?,
        val mode: TransportMode,
        var isSelected: Boolean = false)
