/*
 * Holds the styled label and spoken description that BookingsButtonLayout puts on its button.
 */
package io.dortatia.connect.mainScreen.features.bookingsButton.model

import android.text.SpannableStringBuilder

data class BookingsButtonModel(
    val buttonText: SpannableStringBuilder,
    val contentDescription: String
)
