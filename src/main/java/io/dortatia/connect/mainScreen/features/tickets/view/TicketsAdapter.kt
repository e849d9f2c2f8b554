/*
 * Renders the ticket rows the presenter pushes and reports taps back as adapter positions.
 * setTicketModels snapshots the list and rebinds everything. getItemViewType hands out the row
 * type's ordinal, and onCreateViewHolder turns it back into a TicketTypeEnum to choose the layout
 * and holder. Each holder's bind casts the model to the class that type implies. The listener
 * fields are read when a click happens, not when a holder is built, so listeners set after rows
 * exist still receive the clicks.
 */
package io.dortatia.connect.mainScreen.features.tickets.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.tickets.model.MultiSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.SingleSelectTicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketModel
import io.dortatia.connect.mainScreen.features.tickets.model.TicketTypeEnum
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.setTextOrHide
import javax.inject.Inject

/**
 * Rows of the ticket selection: a header, check rows (one tariff for exactly one passenger) and
 * counter rows. Every listener receives the adapter position of the row, header included.
 */
class TicketsAdapter @Inject constructor() : RecyclerView.Adapter<TicketsAdapter.TicketViewHolder>() {

    private var ticketModels: List<TicketModel> = listOf()

    private var onTicketSelected: (Int) -> Unit = {}
    private var onTicketRemoved: (Int) -> Unit = {}
    private var onTicketToggled: (Int) -> Unit = {}

    /**
     * The presenter changes the models in place and passes the same list again, so every row is
     * bound anew.
     */
    fun setTicketModels(ticketModels: List<TicketModel>) {
        // toList copies only the list, not the models, so in-place changes to the models still
        // reach the rows, while adds or removals in the caller's list change nothing until the
        // next call.
        this.ticketModels = ticketModels.toList()
        // A full refresh, because the same mutated models leave no old state to compare against.
        notifyDataSetChanged()
    }

    fun setOnTicketSelectedListener(listener: (Int) -> Unit) {
        onTicketSelected = listener
    }

    fun setOnTicketRemovedListener(listener: (Int) -> Unit) {
        onTicketRemoved = listener
    }

    fun setOnTicketToggledListener(listener: (Int) -> Unit) {
        onTicketToggled = listener
    }

    override fun getItemCount() = ticketModels.size

    /**
     * Returns the model's id; RecyclerView uses it only when stable ids are enabled.
     */
    override fun getItemId(position: Int) = ticketModels[position].id

    /**
     * The enum ordinal is the view type, and onCreateViewHolder indexes TicketTypeEnum.values()
     * with it, so the two must stay in step. SINGLE_SELECT (ordinal 1) and SINGLE_SELECT_LAST
     * (ordinal 2) share a layout but keep separate view types, so a holder built for one is never
     * recycled for the other.
     */
    override fun getItemViewType(position: Int) = ticketModels[position].type.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TicketViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (TicketTypeEnum.values()[viewType]) {
            TicketTypeEnum.HEADER ->
                HeaderViewHolder(inflater.inflate(R.layout.item_ticket_header, parent, false))
            TicketTypeEnum.SINGLE_SELECT, TicketTypeEnum.SINGLE_SELECT_LAST ->
                SingleSelectViewHolder(inflater.inflate(R.layout.item_ticket_single_select, parent, false))
            TicketTypeEnum.MULTI_SELECT ->
                MultiSelectViewHolder(inflater.inflate(R.layout.item_ticket_multi_select, parent, false))
        }
    }

    override fun onBindViewHolder(holder: TicketViewHolder, position: Int) {
        holder.bind(ticketModels[position])
    }

    abstract class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(ticketModel: TicketModel)
    }

    private class HeaderViewHolder(view: View) : TicketViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.ticketHeaderTitle)

        override fun bind(ticketModel: TicketModel) {
            title.text = ticketModel.title
        }
    }

    private inner class SingleSelectViewHolder(view: View) : TicketViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.ticketTitle)
        private val subtitle = view.findViewById<TextView>(R.id.ticketSubtitle)
        private val disclaimer = view.findViewById<TextView>(R.id.ticketDisclaimer)
        private val checkIcon = view.findViewById<ImageView>(R.id.ticketCheckIcon)
        private val divider = view.findViewById<View>(R.id.ticketDivider)

        init {
            // adapterPosition is read at click time; during a removal animation it can be
            // RecyclerView.NO_POSITION (-1), which is passed on unchanged.
            view.setOnClickListener { onTicketSelected(adapterPosition) }
        }

        override fun bind(ticketModel: TicketModel) {
            // The row's type must match its model class: a SINGLE_SELECT or SINGLE_SELECT_LAST row
            // whose model is not a SingleSelectTicketModel throws ClassCastException here.
            val model = ticketModel as SingleSelectTicketModel
            title.text = model.title
            subtitle.setTextOrHide(model.subtitle)
            disclaimer.setTextOrHide(model.disclaimer)
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the selection moves.
            checkIcon.visibility = if (model.isSelected) View.VISIBLE else View.INVISIBLE
            checkIcon.contentDescription = model.checkButtonContentDescription
            // The last check row separates the check rows from the counter rows.
            divider.visibility = if (model.type == TicketTypeEnum.SINGLE_SELECT_LAST) View.VISIBLE else View.GONE
            // Mirrors the selection on the whole row, for state-based drawables and for the
            // selected state that accessibility reports.
            itemView.isSelected = model.isSelected
            itemView.setAccessibilityActionRes(model.accessibilityActionResId)
        }
    }

    private inner class MultiSelectViewHolder(view: View) : TicketViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.ticketTitle)
        private val subtitle = view.findViewById<TextView>(R.id.ticketSubtitle)
        private val disclaimer = view.findViewById<TextView>(R.id.ticketDisclaimer)
        private val count = view.findViewById<TextView>(R.id.ticketCount)
        private val minusButton = view.findViewById<View>(R.id.ticketMinusButton)
        private val plusButton = view.findViewById<View>(R.id.ticketPlusButton)

        init {
            // Minus reports a removal and plus a toggle, both by the row's position at click time.
            minusButton.setOnClickListener { onTicketRemoved(adapterPosition) }
            plusButton.setOnClickListener { onTicketToggled(adapterPosition) }
        }

        override fun bind(ticketModel: TicketModel) {
            val model = ticketModel as MultiSelectTicketModel
            title.text = model.title
            subtitle.setTextOrHide(model.subtitle)
            disclaimer.setTextOrHide(model.disclaimer)
            count.text = model.numberSelected.toString()
            count.contentDescription = model.numberOfTicketsContentDescription
            // The presenter decides the limits; the adapter only applies the enabled flags.
            minusButton.isEnabled = model.minusButtonEnabled
            plusButton.isEnabled = model.plusButtonEnabled
        }
    }
}
