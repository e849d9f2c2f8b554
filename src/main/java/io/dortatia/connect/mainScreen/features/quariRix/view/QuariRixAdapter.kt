/*
 * Holds the booked ride models, binds each one to a row view and reports taps back to the caller
 * as positions. submitItems replaces the list and lets DiffUtil dispatch the changes, and
 * onBindViewHolder reads the new list while those changes are applied. Each view holder installs
 * its click listeners once, in init, and reads the row's action type from a field that bind
 * refreshes, so a recycled holder acts on the ride it shows now. The three listener fields are
 * shared by all holders and may be set before or after rows exist.
 */
package io.dortatia.connect.mainScreen.features.quariRix.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.quariRix.model.UpcomingRideModel
import javax.inject.Inject

/**
 * Rows of the booked rides list. A tap on a row selects the ride (setOnCancelRide), the action
 * button cancels or dismisses it depending on the row's action type. Listeners get the adapter
 * position, which is the position in the visible rides list.
 */
class QuariRixAdapter @Inject constructor() : RecyclerView.Adapter<QuariRixAdapter.UpcomingRideViewHolder>() {

    /**
     * Replaced as a whole by submitItems and never changed in place; it is empty until the first
     * call, so the list starts with no rows.
     */
    private var upcomingRideModels: List<UpcomingRideModel> = listOf()

    /**
     * The defaults do nothing, so a tap before a listener is set is ignored.
     */
    private var onRideSelected: (Int) -> Unit = {}
    private var onCancelClicked: (Int) -> Unit = {}
    private var onRideDismissed: (Int) -> Unit = {}

    /**
     * Diffs by id, so a dismissed or cancelled ride leaves with the item animator's remove
     * animation.
     */
    fun submitItems(items: List<UpcomingRideModel>) {
        // The new list is stored before the updates are dispatched, because dispatchUpdatesTo
        // makes RecyclerView bind rows from upcomingRideModels. Example: old ids 1, 2, 3 and new
        // ids 1, 3 dispatch one removal at position 1, and a ride with an unchanged id but
        // different fields is dispatched as a change.
        val oldItems = upcomingRideModels
        upcomingRideModels = items
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition].id == items[newPosition].id
            // Compares with the models' equals, so any differing field rebinds the row.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                oldItems[oldPosition] == items[newPosition]
        }).dispatchUpdatesTo(this)
    }

    /**
     * Sets the listener for a tap on the row itself (onRideSelected); the cancel button's listener
     * comes from setOnCancelClicked.
     */
    fun setOnCancelRide(listener: (Int) -> Unit) {
        onRideSelected = listener
    }

    fun setOnCancelClicked(listener: (Int) -> Unit) {
        onCancelClicked = listener
    }

    fun setOnRideDismissed(listener: (Int) -> Unit) {
        onRideDismissed = listener
    }

    override fun getItemCount() = upcomingRideModels.size

    /**
     * Reports the model's id as the row's item id; RecyclerView uses it only when stable ids are
     * enabled.
     */
    override fun getItemId(position: Int) = upcomingRideModels[position].id

    /**
     * Every row uses one layout, since getItemViewType is not overridden and viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = UpcomingRideViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_upcoming_ride, parent, false)
    )

    override fun onBindViewHolder(holder: UpcomingRideViewHolder, position: Int) {
        holder.bind(upcomingRideModels[position])
    }

    /**
     * Inner, so its click listeners read the adapter's current listener fields at click time
     * rather than keeping the ones set when the holder was created.
     */
    inner class UpcomingRideViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val date = view.findViewById<TextView>(R.id.upcomingRideDate)
        private val time = view.findViewById<TextView>(R.id.upcomingRideTime)
        private val price = view.findViewById<TextView>(R.id.upcomingRidePrice)
        private val status = view.findViewById<TextView>(R.id.upcomingRideStatus)
        private val pickup = view.findViewById<TextView>(R.id.upcomingRidePickup)
        private val dropoff = view.findViewById<TextView>(R.id.upcomingRideDropoff)
        private val actionButton = view.findViewById<TextView>(R.id.upcomingRideActionButton)

        /**
         * Copied from the model in bind, so the button listener, set once per holder, switches on
         * the ride bound now.
         */
        private var actionButtonType = UpcomingRideModel.ActionButtonType.NONE

        init {
            // adapterPosition is read at click time, so it follows the row after items above it
            // are inserted or removed.
            view.setOnClickListener { onRideSelected(adapterPosition) }
            actionButton.setOnClickListener {
                when (actionButtonType) {
                    UpcomingRideModel.ActionButtonType.CANCELABLE -> onCancelClicked(adapterPosition)
                    UpcomingRideModel.ActionButtonType.DISMISSIBLE -> onRideDismissed(adapterPosition)
                    UpcomingRideModel.ActionButtonType.NONE -> Unit
                }
            }
        }

        fun bind(model: UpcomingRideModel) {
            val context = itemView.context
            date.text = model.rideDate
            time.text = model.rideTime
            price.text = model.ridePrice
            pickup.text = model.pickupAddress
            dropoff.text = model.dropoffAddress
            itemView.contentDescription = model.contentDescription

            // The local val lets the smart cast to non-null apply, and a null status hides the
            // label.
            val rideStatus = model.rideStatus
            if (rideStatus == null) {
                status.visibility = View.GONE
            } else {
                status.visibility = View.VISIBLE
                status.text = rideStatus.statusText
                status.setBackgroundResource(rideStatus.backgroundColorResId)
                status.setTextColor(ContextCompat.getColor(context, rideStatus.textColorResId))
                // Keeps the current font family and applies the status style to it.
                status.setTypeface(status.typeface, rideStatus.typeface)
                // A null icon passes 0, which removes any start icon left on this recycled view
                // from an earlier ride.
                status.setCompoundDrawablesRelativeWithIntrinsicBounds(rideStatus.statusIconResId ?: 0, 0, 0, 0)
            }

            actionButtonType = model.actionButtonType
            when (model.actionButtonType) {
                UpcomingRideModel.ActionButtonType.CANCELABLE -> {
                    actionButton.visibility = View.VISIBLE
                    actionButton.setText(R.string.main_cancel_ride)
                }
                UpcomingRideModel.ActionButtonType.DISMISSIBLE -> {
                    actionButton.visibility = View.VISIBLE
                    actionButton.setText(R.string.dismiss)
                }
                // NONE hides the button, and its click branch does nothing as well.
                UpcomingRideModel.ActionButtonType.NONE -> actionButton.visibility = View.GONE
            }
        }
    }
}
