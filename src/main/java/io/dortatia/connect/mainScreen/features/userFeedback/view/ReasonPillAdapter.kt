/*
 * Binds a list of ReasonPillModel items to pill views in a RecyclerView, one inflated
 * item_reason_pill per entry. The owner swaps in a whole new list through updateReasonPills, which
 * rebinds every visible pill. When a pill is tapped, its adapter position goes out through
 * onReasonClick. The adapter never changes selection itself, so the owner has to map the position
 * back to its model and push an updated list.
 */
package io.dortatia.connect.mainScreen.features.userFeedback.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.userFeedback.model.ReasonPillModel
import io.dortatia.connect.utils.setAccessibilityActionRes
import javax.inject.Inject
import kotlinx.android.synthetic.main.item_reason_pill.view.*

class ReasonPillAdapter @Inject constructor() : RecyclerView.Adapter<ReasonPillAdapter.ReasonPillViewHolder>() {

    // Only ever replaced as a whole, never changed in place, so each change reaches the view
    // through notifyDataSetChanged.
    private var reasonPills: List<ReasonPillModel> = listOf()
    // Does nothing until the owner assigns it. It is read when the click happens, so assigning it
    // later also reaches holders that are already bound.
    var onReasonClick: (Int) -> Unit = {}

    override fun getItemCount() = reasonPills.size

    override fun onBindViewHolder(holder: ReasonPillAdapter.ReasonPillViewHolder, position: Int) {
        holder.bind(reasonPills[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReasonPillViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_reason_pill, parent, false))

    fun updateReasonPills(reasonPillModelList: List<ReasonPillModel>) {
        reasonPills = reasonPillModelList
        // There is no diffing, so a selection change on one pill still rebinds every visible pill.
        notifyDataSetChanged()
    }

    // The id is the position itself, so the third pill has id 2 whatever its reason is.
    override fun getItemId(position: Int) = position.toLong()

    inner class ReasonPillViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(reasonPillModel: ReasonPillModel) {
            with(itemView) {
                val selected = reasonPillModel.isSelected
                // capitalize upper-cases only the first character, so "too slow" becomes "Too
                // slow".
                reasonPill_text.text = reasonPillModel.reason.capitalize()
                // The position is read at tap time. If the holder has no position at that moment,
                // RecyclerView.NO_POSITION (-1) is passed on as is.
                setOnClickListener { onReasonClick.invoke(adapterPosition) }
                isSelected = selected
                // The label names what a tap will do: a selected pill offers unselect, and an
                // unselected pill offers select.
                setAccessibilityActionRes(if (selected) R.string.unselect_reason_pill_action else R.string.select_reason_pill_action)
            }
        }
    }
}
