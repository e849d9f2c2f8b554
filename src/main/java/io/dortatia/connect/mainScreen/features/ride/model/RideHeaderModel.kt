package io.dortatia.connect.mainScreen.features.ride.model

import android.text.SpannableStringBuilder

/**
 * A ride card header; walkingDuration (minutes as text) is set only for the pickup header.
 */
data class RideHeaderModel(
    val title: String,
    val subtitle: SpannableStringBuilder,
    val walkingDuration: String?
)
