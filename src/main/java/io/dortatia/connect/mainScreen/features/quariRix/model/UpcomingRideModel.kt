/*
 * Immutable data for one upcoming-ride row, with date, time, price and addresses already formatted
 * as strings.
 */
package io.dortatia.connect.mainScreen.features.quariRix.model

import android.text.SpannableStringBuilder

data class UpcomingRideModel(
    val id: Long,
    val rideDate: String,
    val rideTime: String,
    val ridePrice: String,
    val rideStatus: RideStatus?,
    val pickupAddress: String,
    val dropoffAddress: String,
    val actionButtonType: ActionButtonType,
    val contentDescription: String
) {

    /**
     * The status text is a spannable so parts of it can be styled; colours, typeface and the
     * optional icon are plain ints.
     */
    data class RideStatus(
        val statusText: SpannableStringBuilder,
        val backgroundColorResId: Int,
        val textColorResId: Int,
        val typeface: Int,
        val statusIconResId: Int? = null
    )

    enum class ActionButtonType {
        CANCELABLE, DISMISSIBLE, NONE
    }
}
