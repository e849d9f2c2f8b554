/*
 * Binds a list of AutocompleteModel rows to item views inflated from item_autocomplete, and passes
 * taps on a row or on its enter button to two position callbacks that the owner can replace. The
 * owner swaps in a whole new list through setItems, which redraws every row. Until the owner
 * assigns onItemClick and onEnterClick, both callbacks do nothing. NORMAL and HISTORY places show
 * the enter button and the larger text style, and every other type hides the button.
 */
package io.dortatia.connect.mainScreen.features.autocomplete.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel
import io.dortatia.connect.utils.setAccessibilityActionRes
import io.dortatia.connect.utils.toVisibility
import javax.inject.Inject
import kotlinx.android.synthetic.main.item_autocomplete.view.*

class AutocompleteAdapter @Inject constructor() : RecyclerView.Adapter<AutocompleteAdapter.ItemViewHolder>() {
    private var items: List<AutocompleteModel> = emptyList()
    // Both callbacks get the holder position when the click fires. The listeners read these
    // properties at click time, so reassigning a callback also changes rows that are already
    // bound.
    var onItemClick: (position: Int) -> Unit = DefaultItemClickCallback
    var onEnterClick: (position: Int) -> Unit = DefaultEnterClickCallback

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
    ) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view: View = layoutInflater.inflate(R.layout.item_autocomplete, parent, false)
        return ItemViewHolder(view)
    }

    // Keeps the given list reference without copying it and redraws all rows, so passing an empty
    // list clears the view.
    fun setItems(autocompleteModelList: List<AutocompleteModel>) {
        this.items = autocompleteModelList
        notifyDataSetChanged()
    }

    inner class ItemViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(result: AutocompleteModel) {
            rootView.placeName.text = result.title
            rootView.placeAdress.text = result.subtitle
            rootView.placeIcon.setImageResource(result.iconResource)
            rootView.placeAdress.visibility = result.subtitle.toVisibility()

            // Both branches set the button visibility and the text style, because a recycled
            // holder otherwise keeps whatever the previous row set.
            when (result.type) {
                PlaceType.NORMAL, PlaceType.HISTORY -> {
                    rootView.run {
                        placeEnterBtn.visibility = View.VISIBLE
                        placeName.setTextAppearance(R.style.text_large_1)
                    }
                }
                else -> {
                    rootView.run {
                        placeEnterBtn.visibility = View.GONE
                        placeName.setTextAppearance(R.style.text_large_2)
                    }
                }
            }

            rootView.setOnClickListener {
                // The position is read when the click happens, not when the row is bound, so it
                // follows the holder's current place in the list.
                onItemClick(position)
            }

            rootView.placeEnterBtn.run {
                setOnClickListener {
                    onEnterClick(position)
                }

                // Builds the button's spoken label by formatting the row title into a string
                // resource.
                contentDescription =
                    rootView.context.getString(
                        R.string.enter_suggestion_content_description,
                        result.title,
                    )
            }
            rootView.setAccessibilityActionRes(R.string.select_suggestion_action)
        }
    }

    // No-op defaults, so a click that comes before the owner assigns handlers does nothing instead
    // of failing.
    private object DefaultEnterClickCallback : (Int) -> Unit {
        override fun invoke(p1: Int) {}
    }

    private object DefaultItemClickCallback : (Int) -> Unit {
        override fun invoke(p1: Int) {}
    }
}
