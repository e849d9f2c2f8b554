/*
 * Carries the content of BottomDisclaimerDialog: an optional drawable icon, texts, spannable
 * button labels, and an optional accessibility action that is attached only to the positive
 * button.
 */
package io.dortatia.connect.utils.app.dialog.views.disclaimer

import android.text.SpannableStringBuilder
import android.view.accessibility.AccessibilityNodeInfo
import androidx.annotation.DrawableRes

data class BottomDisclaimerModel(
        @DrawableRes val icon: Int?,
        val title: String,
        val subtitle: String,
        val positiveButtonText: SpannableStringBuilder,
        val negativeButtonText: SpannableStringBuilder,
        val positiveButtonAccessibilityAction: AccessibilityNodeInfo.AccessibilityAction?
)
