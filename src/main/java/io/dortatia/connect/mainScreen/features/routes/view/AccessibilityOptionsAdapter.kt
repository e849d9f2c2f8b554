/*
 * Shows a list of bookable accessibility options, one row per option with an icon and a name. A
 * caller passes the whole list to setAccessibilityOptions, which replaces the held list and
 * rebinds every row. Until that call the list is empty, so no rows show.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.BookableAccessibilityOptionModel

class AccessibilityOptionsAdapter: RecyclerView.Adapter<AccessibilityOptionsAdapter.AccessibilityOptionViewHolder>() {

    /**
     * Starts empty, so getItemCount reports zero until setAccessibilityOptions is called.
     */
    private var accessibilityOptions: List<BookableAccessibilityOptionModel> = emptyList()

    override fun getItemCount(): Int {
        return accessibilityOptions.size
    }

    override fun onBindViewHolder(holder: AccessibilityOptionViewHolder, position: Int) {
        holder.bind(accessibilityOptions[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccessibilityOptionViewHolder {
        // Every row is inflated from item_selected_option and is not attached to the parent at
        // once, since RecyclerView adds it itself.
        return AccessibilityOptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_selected_option, parent, false))
    }

    inner class AccessibilityOptionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(bookableAccessibilityOptionModel: BookableAccessibilityOptionModel){
            // With a null image id the image view is cleared.
            bookableAccessibilityOptionModel.imageResourceId?.let {
                view.findViewById<ImageView>(R.id.reservationInfoOptionImageView).setImageResource(it)
            } ?: view.findViewById<ImageView>(R.id.reservationInfoOptionImageView).setImageDrawable(null)
            // The name is set on every bind, so a recycled row never keeps the text of its
            // previous option.
            view.findViewById<TextView>(R.id.reservationInfoOptionInfoTextView).text = bookableAccessibilityOptionModel.name
        }
    }

    fun setAccessibilityOptions(bookableAccessibilityOptionModelList: List<BookableAccessibilityOptionModel>) {
        accessibilityOptions = bookableAccessibilityOptionModelList
        // The new list is not compared with the old one, so every visible row is rebound.
        notifyDataSetChanged()
    }

}
