/*
 * Carries the content of SlidingDialog: the message is required, and a null icon, title or button
 * text leaves that view unfilled.
 */
package io.dortatia.connect.utils.app.dialog.views.sliding

import androidx.annotation.DrawableRes

data class SlidingDialogModel(
        @DrawableRes val icon: Int?,
        val title: String?,
        val message: String,
        val primaryButtonText: String?,
        val secondaryButtonText: String?
)
