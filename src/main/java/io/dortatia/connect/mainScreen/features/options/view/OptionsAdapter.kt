/*
 * Shows a list of option models as rows, each with a title, subtitle, disclaimer, icon and a
 * toggle, and passes user toggles to onOptionToggled as a position and a new state. setOptions
 * swaps in the whole list and rebinds every row. Each view holder attaches its checked-change
 * listener when it is created, and bind puts the listener back after writing the model's state.
 */
package io.dortatia.connect.mainScreen.features.options.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.options.model.OptionModel
import kotlinx.android.synthetic.main.item_options.view.*

internal class OptionsAdapter : RecyclerView.Adapter<OptionsAdapter.OptionViewHolder>() {

    // The default does nothing. The owner replaces it to receive (position, checked) pairs.
    var onOptionToggled: (Int, Boolean) -> Unit = { _, _ -> }
    private var options: List<OptionModel> = emptyList()

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: OptionViewHolder, position: Int) = holder.bind(options[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_options, parent, false)
        return OptionViewHolder(itemView)
    }

    fun setOptions(optionModelList: List<OptionModel>) {
        options = optionModelList
        notifyDataSetChanged()
    }

    inner class OptionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        init {
            attachToggleListener()
        }

        fun bind(optionModel: OptionModel) {
            // Tapping anywhere on the row flips the toggle, which fires the checked-change
            // listener just as a direct tap on the toggle would.
            view.setOnClickListener { view.io_option_toggle.toggle() }
            view.io_option_title.text = optionModel.title
            view.io_option_subtitle.text = optionModel.subtitle
            view.io_option_disclaimer.text = optionModel.disclaimer

            // Set the state without reporting it as a user toggle
            detachToggleListener()
            view.io_option_toggle.isChecked = optionModel.isSelected
            attachToggleListener()

            view.io_option_icon.setImageResource(optionModel.iconResourceId)
        }

        private fun detachToggleListener() {
            view.io_option_toggle.setOnCheckedChangeListener(null)
        }

        private fun attachToggleListener() {
            // adapterPosition is read when the toggle changes, not when the listener is attached,
            // so a recycled holder reports the row it currently shows.
            view.io_option_toggle.setOnCheckedChangeListener { _, enabled ->
                onOptionToggled(adapterPosition, enabled)
            }
        }
    }
}
