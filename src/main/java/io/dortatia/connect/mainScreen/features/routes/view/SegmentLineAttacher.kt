/*
 * Builds a fresh SegmentLineView for one segment row and makes it the only child of the given
 * container. The view is as tall as the container and only as wide as its content.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.view.ViewGroup

import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModel

class SegmentLineAttacher {

    fun attachLineView(
        lineViewLayout: ViewGroup,
        segmentVerticalModel: SegmentVerticalModel
    ) {
        val ctx: Context = lineViewLayout.context
        val lineView = SegmentLineView(ctx).apply {
            // MATCH_PARENT height lets a line run from the row's top edge to its bottom edge, so
            // the lines of neighbouring rows meet.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The segment is set before the view is added, so its first draw already uses this
            // type, dash style and color.
            setSegment(segmentVerticalModel.type, segmentVerticalModel.lineViewType, segmentVerticalModel.color)
        }
        // A recycled row still holds the line of its previous binding.
        lineViewLayout.removeAllViews()
        lineViewLayout.addView(lineView)
    }

}
