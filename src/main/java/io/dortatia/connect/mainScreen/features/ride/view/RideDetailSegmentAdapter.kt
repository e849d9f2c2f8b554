/*
 * Lists the legs of a ride as rows with three layouts. getItemViewType maps each segment type to a
 * code, with waypoint, pickup and dropoff sharing 0, walk 1 and main 2. onCreateViewHolder
 * inflates the layout for that code, and onBindViewHolder calls the abstract bind on whichever
 * holder subclass was built. setModels replaces the list and redraws all rows.
 */
package io.dortatia.connect.mainScreen.features.ride.view

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModel
import io.dortatia.connect.mainScreen.features.ride.model.RideDetailSegmentModelType
import io.dortatia.connect.utils.toVisibility
import kotlinx.android.synthetic.main.item_ride_details_main.view.*
import kotlinx.android.synthetic.main.item_ride_details_walking.view.*
import kotlinx.android.synthetic.main.item_ride_details_waypoint.view.*

class RideDetailSegmentAdapter : RecyclerView.Adapter<RideDetailSegmentAdapter.SegmentViewHolder>() {

    private var models: List<RideDetailSegmentModel> = listOf()

    override fun getItemCount(): Int = models.size

    // Pickup and dropoff reuse the waypoint layout and fields; these codes must stay in step with
    // the branches of onCreateViewHolder.
    override fun getItemViewType(position: Int): Int {
        return when (models[position].type) {
            RideDetailSegmentModelType.WAYPOINT -> 0
            RideDetailSegmentModelType.WALK -> 1
            RideDetailSegmentModelType.MAIN -> 2
            RideDetailSegmentModelType.PICKUP -> 0
            RideDetailSegmentModelType.DROPOFF -> 0
        }
    }

    override fun onBindViewHolder(holder: SegmentViewHolder, position: Int) {
        holder.bind(segmentVerticalModel = models[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SegmentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any code other than 0 or 1 falls through to the main layout, so a type mapped to 3 would
        // also get MainSegmentViewHolder.
        return when (viewType) {
            0 -> WaypointSegmentViewHolder(inflater.inflate(R.layout.item_ride_details_waypoint, parent, false))
            1 -> WalkingSegmentViewHolder(inflater.inflate(R.layout.item_ride_details_walking, parent, false))
            else -> MainSegmentViewHolder(inflater.inflate(R.layout.item_ride_details_main, parent, false))
        }
    }

    fun setModels(segmentModelList: List<RideDetailSegmentModel>) {
        models = segmentModelList
        notifyDataSetChanged()
    }

    abstract class SegmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(segmentVerticalModel: RideDetailSegmentModel)
    }

    class WaypointSegmentViewHolder(val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: RideDetailSegmentModel) {
            view.txt_waypoint_segment_name.text = segmentVerticalModel.title
            view.txt_waypoint_estimated_time.text = segmentVerticalModel.estimatedTime
            view.txt_waypoint_latest_time.text = segmentVerticalModel.latestTime
            // Visibility is derived from latestTime through toVisibility and set on every bind,
            // because a recycled row keeps the state of the row it last showed.
            view.txt_waypoint_latest_time.visibility = segmentVerticalModel.latestTime.toVisibility()

            view.img_waypoint.contentDescription = segmentVerticalModel.segmentIconDescription
            // A null icon id clears the image so a recycled row does not keep an earlier segment's
            // icon.
            segmentVerticalModel.segmentIconResId?.let {
                view.img_waypoint.setImageResource(it)
            } ?: view.img_waypoint.setImageDrawable(null)
        }
    }

    class WalkingSegmentViewHolder(val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: RideDetailSegmentModel) {
            view.txt_walking_segment_name.text = segmentVerticalModel.title

            // Same null handling as the waypoint row.
            segmentVerticalModel.segmentIconResId?.let {
                view.img_walking.setImageResource(it)
            } ?: view.img_walking.setImageDrawable(null)
        }
    }

    class MainSegmentViewHolder(val view: View) : SegmentViewHolder(view) {

        override fun bind(segmentVerticalModel: RideDetailSegmentModel) {
            view.txt_segment_main_name.apply {
                text = segmentVerticalModel.title
                // The spoken label is the title with its first letter lowercased, so "Bus" is read
                // as "bus".
                contentDescription = segmentVerticalModel.title.decapitalize()
                setBackgroundResource(segmentVerticalModel.segmentNameBackgroundResId)
            }
            view.txt_segment_number_name.text = segmentVerticalModel.subtitle

            // With no color, the line and badge keep whatever color they had, possibly from a
            // recycled row. mutate lets this badge be recolored without changing other views that
            // share the same drawable, and the cast requires the background set above to be a
            // GradientDrawable.
            segmentVerticalModel.color?.let {
                view.line.setBackgroundColor(it)
                (view.txt_segment_main_name.background.mutate() as GradientDrawable).setColor(it)
            }
        }
    }
}
