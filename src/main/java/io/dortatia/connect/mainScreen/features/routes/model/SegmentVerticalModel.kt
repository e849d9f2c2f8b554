/*
 * Describes one row of the vertical route timeline, where only type, title and color must be
 * given. Every other field falls back to an empty text or list, a null, a solid line or a
 * background id of 0.
 */
package io.dortatia.connect.mainScreen.features.routes.model

import androidx.annotation.ColorInt

/**
 * One row of the route details timeline: a waypoint, a walk/change connection or a main segment.
 */
data class SegmentVerticalModel(
    val type: SegmentVerticalModelType,
    val title: String,
    val subtitle: String? = null,
    val platform: String? = null,
    val duration: String = "",
    val disruptionTime: String = "",
    @ColorInt val color: Int,
    val lineViewType: LineViewType = LineViewType.NOT_DASHED,
    val segmentImageResId: Int? = null,
    val transportName: String = "",
    val numberOfStops: String = "",
    val stops: List<String> = emptyList(),
    val segmentNameBackgroundResId: Int = 0
)

/**
 * Waypoints have first and last variants, so the ends of the timeline can be told apart from stops
 * in between.
 */
enum class SegmentVerticalModelType {
    VERTICAL_MAIN,
    VERTICAL_WALK,
    VERTICAL_CHANGE,
    VERTICAL_WAYPOINT,
    VERTICAL_WAYPOINT_FIRST,
    VERTICAL_WAYPOINT_LAST
}
