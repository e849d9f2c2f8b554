package io.dortatia.connect.mainScreen.features.routes.model

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

/**
 * One segment of the horizontal segment row of a route card. duration is in whole minutes.
 */
data class SegmentHorizontalModel(
    val type: SegmentHorizontalModelType,
    val name: String,
    @ColorInt val color: Int,
    val duration: Int,
    val isNameVisible: Boolean,
    val lineViewType: LineViewType,
    @DrawableRes val segmentNameBackgroundResId: Int
)

/**
 * Position of a segment in the row; a row of one segment is SINGLE.
 */
enum class SegmentHorizontalModelType {
    HORIZONTAL_FIRST,
    HORIZONTAL_MIDDLE,
    HORIZONTAL_LAST,
    HORIZONTAL_SINGLE
}
