/*
 * Shows booking-request disclaimers, each an icon with a line of text, as rows in a RecyclerView.
 * setModels swaps in a new list and redraws everything. onCreateViewHolder inflates one row
 * layout, and onBindViewHolder passes the model at each position to the holder, which copies its
 * icon and text into that row.
 */
package io.dortatia.connect.mainScreen.features.ride.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.ride.model.RideBookingRequestDisclaimerModel
import kotlinx.android.synthetic.main.item_booking_request_disclaimer.view.*

class RideBookingRequestDisclaimerAdapter : RecyclerView.Adapter<RideBookingRequestDisclaimerAdapter.DisclaimerViewHolder>() {

    private var models: List<RideBookingRequestDisclaimerModel> = listOf()

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: DisclaimerViewHolder, position: Int) {
        holder.bind(models[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisclaimerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_booking_request_disclaimer, parent, false)
        return DisclaimerViewHolder(view)
    }

    // Stores the caller's list reference and forces a full rebind, since there is no per-item
    // diffing; an empty list simply shows no rows.
    fun setModels(newModels: List<RideBookingRequestDisclaimerModel>) {
        models = newModels
        notifyDataSetChanged()
    }

    class DisclaimerViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(disclaimerModel: RideBookingRequestDisclaimerModel) {
            view.img_disclaimer.setImageResource(disclaimerModel.iconResId)
            view.txt_disclaimer.text = disclaimerModel.disclaimer
        }
    }
}
