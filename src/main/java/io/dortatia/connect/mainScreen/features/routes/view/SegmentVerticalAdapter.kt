/*
 * Turns a fixed list of route segments into three kinds of rows: waypoints, walk or change
 * connections, and main transport segments. getItemViewType maps each segment type to 0, 1 or 2,
 * and onCreateViewHolder inflates the matching layout and holder for that number. Each holder's
 * bind fills in the texts and attaches a SegmentLineView through its own SegmentLineAttacher, so
 * the rows together draw one continuous timeline. Main segment rows can also host a nested
 * StopsAdapter list that expands or collapses on click. The list is fixed at construction and
 * offers no way to replace it.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.drawable.GradientDrawable

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModel
import io.dortatia.connect.mainScreen.features.routes.model.SegmentVerticalModelType
import io.dortatia.connect.utils.asVisibility
import io.dortatia.connect.utils.toVisibility

class SegmentVerticalAdapter (
    private val segmentVerticalModels: List<SegmentVerticalModel>
) : RecyclerView.Adapter<SegmentVerticalAdapter.SegmentViewHolder>() {

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return segmentVerticalModels.size
    }

    override fun getItemViewType(position: Int): Int {
        // The numbers must match the branches of onCreateViewHolder. For example, VERTICAL_CHANGE
        // yields 1 and gets a ConnectionViewHolder with the connection layout.
        return when (segmentVerticalModels[position].type) {
            SegmentVerticalModelType.VERTICAL_MAIN -> 2
            SegmentVerticalModelType.VERTICAL_WALK, SegmentVerticalModelType.VERTICAL_CHANGE -> 1
            SegmentVerticalModelType.VERTICAL_WAYPOINT, SegmentVerticalModelType.VERTICAL_WAYPOINT_FIRST, SegmentVerticalModelType.VERTICAL_WAYPOINT_LAST -> 0
        }
    }

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        holder.bind(segmentVerticalModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            0 -> {
                val view = layoutInflater.inflate(R.layout.route_details_cell_waypoint, parent, false)
                WaypointViewHolder(view)
            }
            1 -> {
                val view = layoutInflater.inflate(R.layout.route_details_cell_connection, parent, false)
                ConnectionViewHolder(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.route_details_cell_main, parent, false)
                MainSegmentViewHolder(view)
            }
        }
    }

    /**
     * Shows times, a title and optional disruption, subtitle and platform texts beside a waypoint
     * marker.
     */
    class WaypointViewHolder(private val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: SegmentVerticalModel) {
            val segmentDisruptionTime = segmentVerticalModel.disruptionTime
            val segmentSubtitle = segmentVerticalModel.subtitle
            val segmentPlatform = segmentVerticalModel.platform

            view.findViewById<TextView>(R.id.waypointDurationTextView).text = segmentVerticalModel.duration
            view.findViewById<TextView>(R.id.waypointDisruptionTextView).text = segmentDisruptionTime
            view.findViewById<TextView>(R.id.waypointTitleTextView).text = segmentVerticalModel.title
            view.findViewById<TextView>(R.id.waypointSubtitleTextView).text = segmentSubtitle
            view.findViewById<TextView>(R.id.waypointPlatformTextView).text = segmentPlatform

            // Each optional text's visibility comes from the same value that was just set as its
            // text, through the toVisibility helper.
            view.findViewById<TextView>(R.id.waypointDisruptionTextView).visibility = segmentDisruptionTime.toVisibility()
            view.findViewById<TextView>(R.id.waypointSubtitleTextView).visibility = segmentSubtitle.toVisibility()
            view.findViewById<TextView>(R.id.waypointPlatformTextView).visibility = segmentPlatform.toVisibility()

            // Attached again on every bind; the attacher removes the line left by the row's
            // previous binding.
            lineAttacher.attachLineView(view.findViewById<FrameLayout>(R.id.waypointVerticalLineLayout), segmentVerticalModel)
        }

    }

    /**
     * Shows a walk or change step as a title, a duration, an optional icon and a line.
     */
    class ConnectionViewHolder(val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: SegmentVerticalModel) {
            view.findViewById<TextView>(R.id.connectionTitleTextView).text = segmentVerticalModel.title
            view.findViewById<TextView>(R.id.connectionDurationTextView).text = segmentVerticalModel.duration
            // With a null id the image view is cleared.
            segmentVerticalModel.segmentImageResId?.let {
                view.findViewById<ImageView>(R.id.connectionImageView).setImageResource(it)
            } ?: view.findViewById<ImageView>(R.id.connectionImageView).setImageDrawable(null)
            lineAttacher.attachLineView(view.findViewById<FrameLayout>(R.id.connectionVerticalLineLayout), segmentVerticalModel)
        }
    }

    /**
     * Shows a transport segment with a colored name badge, an optional transport name and, when
     * stops exist, an expandable list of intermediate stops.
     */
    class MainSegmentViewHolder(private val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: SegmentVerticalModel) {
            val segmentTransportName = segmentVerticalModel.transportName
            // Both the stops header and the stops list are shown only when this is true.
            val hasStops = !segmentVerticalModel.stops.isEmpty()

            view.findViewById<TextView>(R.id.segmentDurationTextView).text = segmentVerticalModel.duration
            view.findViewById<TextView>(R.id.segmentTitleTextView).apply {
                text = segmentVerticalModel.title
                // The background resource is set before the badge drawable is recoloured at the
                // end of bind.
                setBackgroundResource(segmentVerticalModel.segmentNameBackgroundResId)
            }

            view.findViewById<TextView>(R.id.segmentTransportTextView).text = segmentTransportName
            view.findViewById<TextView>(R.id.segmentTransportTextView).visibility = segmentTransportName.toVisibility()
            lineAttacher.attachLineView(view.findViewById<FrameLayout>(R.id.mainVerticalLineLayout), segmentVerticalModel)
            view.findViewById<TextView>(R.id.segmentStopsLabelTextView).text = segmentVerticalModel.numberOfStops

            view.findViewById<LinearLayout>(R.id.segmentStopsLinearLayout).visibility = hasStops.asVisibility
            view.findViewById<TouchIgnoringRecyclerView>(R.id.stopsRecyclerView).visibility = hasStops.asVisibility
            if (hasStops) {
                val ctx = view.context
                val stopNames = segmentVerticalModel.stops
                // A new StopsAdapter and a new layout manager are created on every bind that has
                // stops.
                val stopsAdapter = StopsAdapter(ctx, stopNames)
                view.findViewById<TouchIgnoringRecyclerView>(R.id.stopsRecyclerView).layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
                view.findViewById<TouchIgnoringRecyclerView>(R.id.stopsRecyclerView).adapter = stopsAdapter

                val stopItemHeight = ctx.resources.getDimension(R.dimen.stops_item_height)
                val stopItemMargin = ctx.resources.getDimension(R.dimen.stops_item_margin)
                // The height covers all stops, with each stop taking its item height plus its
                // margin. For example, 40 px plus 8 px for 3 stops gives 144 px, which is
                // truncated to Int when passed on.
                val stopsHeight = (stopItemHeight + stopItemMargin) * segmentVerticalModel.stops.size

                // Expands or collapses the stops list when the header area is clicked
                val intermediateStopsToggle = IntermediateStopsToggle(
                    view.findViewById<LinearLayout>(R.id.clickableAreaLayout),
                    view.findViewById<TouchIgnoringRecyclerView>(R.id.stopsRecyclerView),
                    stopsHeight.toInt(),
                    view.findViewById<ImageView>(R.id.expandButton),
                    false)
                view.findViewById<LinearLayout>(R.id.clickableAreaLayout).setOnClickListener(intermediateStopsToggle)
            }

            // mutate gives this row its own drawable state, so setColor does not recolour other
            // views that share the same background. The segmentNameBackgroundResId resource must
            // resolve to a GradientDrawable, or the cast throws ClassCastException.
            val drawable:GradientDrawable = view.findViewById<TextView>(R.id.segmentTitleTextView).background.mutate() as GradientDrawable
            drawable.setColor(segmentVerticalModel.color)
        }

    }

    /**
     * Common base that lets onBindViewHolder call bind on any row kind. Each holder gets its own
     * SegmentLineAttacher.
     */
    abstract class SegmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        protected val lineAttacher = SegmentLineAttacher()
        abstract fun bind(segmentVerticalModel: SegmentVerticalModel)
    }
}
