/*
 * Fills a horizontal LinearLayout with one view per route segment, sized in proportion to the
 * segment's duration. bind reads the layout's current width and derives each segment's weight from
 * its share of the total segment duration, with a floor of 45 dp. It then rescales the weights so
 * their widths add up to at most the layout width. Each added view is an inflated name label and
 * dot, colored with the segment color, plus a HorizontalSegmentLineView for the line.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.NormalRouteModel
import io.dortatia.connect.mainScreen.features.routes.model.SegmentHorizontalModel
import io.dortatia.connect.utils.asVisibility
import org.jetbrains.anko.dip

/**
 * Component responsible for creating a row of segments for the screen.
 */
class SegmentRowBuilder {

  private var minSegmentWidth = 0
  private var totalWeight = 0
  private val segmentWeights: ArrayList<Int> = ArrayList()
  private lateinit var context: Context
  private lateinit var segmentLinearLayout: LinearLayout

  private fun computeSegmentWidths(segments: List<SegmentHorizontalModel>, route: NormalRouteModel, remainingMinutes: Int) {
    for (segment in segments) {
      val weight = Math.max(computeSegmentWidth(route, segment, remainingMinutes), minSegmentWidth)
      segmentWeights.add(weight)
      totalWeight += weight
    }
  }

  /**
   * Example with a layout width of 900 px, durations of 1 and 29, and a 90 px floor: raw widths of
   * 30 and 870 become weights of 90 and 870, for a total of 960. The final widths are 90*900/960 =
   * 84 and 870*900/960 = 815.
   */
  private fun segmentWidthAt(index: Int): Int {
    return segmentWeights[index] * segmentLinearLayout.width / totalWeight
  }

  private fun createSegmentView(segment: SegmentHorizontalModel): ViewGroup {
    val inflater = LayoutInflater.from(context)
    val layout = inflater.inflate(R.layout.layout_segment_icon, segmentLinearLayout, false) as ViewGroup

    val segmentNameView = layout.findViewById<TextView>(ResourceIds.segmentNameTextView)
    val segmentDot = layout.findViewById<View>(ResourceIds.dotLayout)
    segmentNameView.text = segment.name
    segmentNameView.setBackgroundResource(segment.segmentNameBackgroundResId)
    segmentNameView.visibility = segment.isNameVisible.asVisibility
    segmentDot.visibility = segment.isNameVisible.asVisibility
    // Runs after setBackgroundResource so the color lands on the label's newly set background.
    segmentNameView.setGradientBackgroundColor(segment.color)
    segmentDot.setGradientBackgroundColor(segment.color)
    return layout
  }

  private fun addSegment(segments: List<SegmentHorizontalModel>, index: Int) {
    val segment = segments[index]
    val segmentLayout = createSegmentView(segment)
    val segmentWidth = segmentWidthAt(index)
    segmentLayout.layoutParams.width = segmentWidth
    // The line view is added after the inflated children of the segment layout and is given the
    // segment's type, line style and color.
    val segmentLineView = HorizontalSegmentLineView(context)
    val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    segmentLineView.layoutParams = params
    segmentLineView.setSegment(segment.type, segment.lineViewType, segment.color)
    segmentLayout.addView(segmentLineView)
    segmentLinearLayout.addView(segmentLayout)
  }

  /**
   * The divisor equals the sum of the segment durations, since remaining minutes is the route
   * duration minus that sum. When the sum is 0, each raw width is 0 and every weight falls back to
   * the floor.
   */
  private fun computeSegmentWidth(route: NormalRouteModel, segment: SegmentHorizontalModel, remainingMinutes: Int): Int {
    return if (route.durationInMinutes - remainingMinutes != 0) {
      segmentLinearLayout.width * segment.duration / (route.durationInMinutes - remainingMinutes)
    } else {
      0
    }
  }

  private fun computeRemainingMinutes(segments: List<SegmentHorizontalModel>, route: NormalRouteModel): Int {
    val totalSegmentsDuration = segments.sumBy { it.duration }
    return route.durationInMinutes - totalSegmentsDuration
  }

  /**
   * mutate keeps the color change from reaching other views that share the same drawable. The cast
   * requires the background to be a GradientDrawable.
   */
  private fun View.setGradientBackgroundColor(@ColorInt color: Int) {
    (background.mutate() as GradientDrawable).setColor(color)
  }

  /**
   * Call after the layout has been measured, because widths come from segmentLinearLayout.width. A
   * width of 0 gives every segment a width of 0.
   */
  fun bind(segmentLinearLayout: LinearLayout, route: NormalRouteModel) {
    this.segmentLinearLayout = segmentLinearLayout
    this.context = segmentLinearLayout.context
    minSegmentWidth = context.dip(45f)

    val segments = route.segmentHorizontalModels
    val remainingMinutes = computeRemainingMinutes(segments, route)

    computeSegmentWidths(segments, route, remainingMinutes)

    val segmentCount = segments.size
    for (i in 0 until segmentCount) {
      addSegment(segments, i)
    }
  }
}
