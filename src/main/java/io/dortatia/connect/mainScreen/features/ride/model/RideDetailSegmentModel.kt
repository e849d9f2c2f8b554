package io.dortatia.connect.mainScreen.features.ride.model

import androidx.annotation.ColorInt
import io.dortatia.connect.freyung.R

/**
 * One row of the ride details list: a waypoint (start, pickup, dropoff, end), a walk or the ride
 * itself (MAIN). Times are display texts.
 */
data class RideDetailSegmentModel(
    val type: RideDetailSegmentModelType,
    val title: String,
    val subtitle: String? = null,
    val estimatedTime: String? = null,
    val latestTime: String? = null,
    val segmentIconResId: Int? = null,
    val segmentIconDescription: String? = null,
    // The main row recolours this background, so it must be a shape (GradientDrawable).
    val segmentNameBackgroundResId: Int = R.drawable.background_rounded_black,
    @ColorInt val color: Int? = null
)

enum class RideDetailSegmentModelType {
    WAYPOINT,
    WALK,
    MAIN,
    PICKUP,
    DROPOFF
}
