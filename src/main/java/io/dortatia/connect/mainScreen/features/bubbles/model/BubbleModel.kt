/*
 * Data for one main-screen bubble: styled text, spoken description, an optional accessibility
 * action, a drawable resource id, its type, and optional indicator text.
 */
package io.dortatia.connect.mainScreen.features.bubbles.model

import android.text.SpannableStringBuilder
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.DrawableRes

data class BubbleModel(
    val text: SpannableStringBuilder,
    val contentDescription: String,
    val accessibilityAction: AccessibilityNodeInfo.AccessibilityAction?,
    @DrawableRes val iconResource: Int,
    val type: BubbleType,
    val indicatorText: String? = null
)
