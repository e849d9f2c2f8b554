/*
 * Shows ModeComparisonModel entries in a RecyclerView, using one layout for the first row, one for
 * the last row and one for all rows in between. updateModels swaps in a whole new list and redraws
 * every row. Each holder binds an icon, a selection state and a content description, and reports
 * taps to onItemClick with the row's current position. A selected row is made non-clickable and
 * loses its accessibility delegate, while an unselected row is clickable and gets a select action.
 */
package io.dortatia.connect.mainScreen.features.modeComparison.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.modeComparison.model.ModeComparisonModel
import io.dortatia.connect.utils.setAccessibilityActionRes
import kotlinx.android.synthetic.main.item_mode_comparison_normal.view.imageview

class ModeComparisonAdapter : RecyclerView.Adapter<ModeComparisonAdapter.ItemViewHolder>() {

    companion object {
        const val FIRST_ITEM = 0
        const val NORMAL_ITEM = 2
        const val LAST_ITEM = 1
    }

    private var modelList: List<ModeComparisonModel> = emptyList()

    var onItemClick: (Int) -> Unit = {}

    override fun getItemCount(): Int = modelList.size

    /**
     * The first branch is checked first, so a one-item list gets the FIRST_ITEM layout. A
     * three-item list maps positions 0, 1 and 2 to FIRST, NORMAL and LAST.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> FIRST_ITEM
            itemCount - 1 -> LAST_ITEM
            else -> NORMAL_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            FIRST_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_mode_comparison_first, parent, false))
            LAST_ITEM -> ItemViewHolder(inflater.inflate(R.layout.item_mode_comparison_last, parent, false))
            else -> ItemViewHolder(inflater.inflate(R.layout.item_mode_comparison_normal, parent, false))
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(modelList[position])

    fun updateModels(newModelComparisonModelList: List<ModeComparisonModel>) {
        modelList = newModelComparisonModelList
        // Every row is redrawn on each update, because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        init {
            // The position is read when the tap happens rather than when the holder is created,
            // because holders are reused for different positions.
            view.setOnClickListener { onItemClick(adapterPosition) }
        }

        fun bind(item: ModeComparisonModel) {
            view.imageview.setImageResource(item.iconResId)
            view.isSelected = item.isSelected
            view.contentDescription = item.contentDescription
            // This branches on the state just set from the model, so clickability and
            // accessibility always follow isSelected.
            when (view.isSelected) {
                true -> {
                    view.isClickable = false
                    view.accessibilityDelegate = null
                }
                false -> {
                    view.isClickable = true
                    view.setAccessibilityActionRes(R.string.select_transport_mode_action)
                }
            }
        }
    }
}
