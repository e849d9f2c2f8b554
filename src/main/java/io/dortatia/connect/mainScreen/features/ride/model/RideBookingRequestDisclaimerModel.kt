package io.dortatia.connect.mainScreen.features.ride.model

import android.text.SpannableStringBuilder
import androidx.annotation.DrawableRes

/**
 * A notice shown on the ride card, with its icon.
 */
data class RideBookingRequestDisclaimerModel(
    @DrawableRes val iconResId: Int,
    val disclaimer: SpannableStringBuilder
)
