/*
 * Lists phone entries in a RecyclerView, showing each entry's operator name. When a row is tapped,
 * it hands that entry's intent to onItemClick, which does nothing until a caller replaces it.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.routes.model.PhoneNumberModel

/**
 * Adapter for a list of phone numbers.
 */
class PhoneNumberAdapter(
  private val context: Context,
  private val phoneNumbers: List<PhoneNumberModel>
) : RecyclerView.Adapter<PhoneNumberAdapter.PhoneNumberViewHolder>() {

  var onItemClick: (intent: Intent) -> Unit
  private val inflater: LayoutInflater = LayoutInflater.from(context)

  init {
    onItemClick = {}
  }

  override fun getItemCount(): Int = phoneNumbers.size

  override fun onBindViewHolder(holder: PhoneNumberViewHolder, position: Int) = holder.bind(phoneNumbers[position])

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneNumberViewHolder {
    val view = inflater.inflate(R.layout.item_phone_number, parent, false)
    return PhoneNumberViewHolder(view)
  }

  /**
   * This is an inner class so the holder can read the adapter's list and its current click
   * handler. The click listener is attached once per holder. The tapped entry is looked up by
   * adapterPosition at click time, so a recycled holder reports the entry it shows at that moment.
   */
  inner class PhoneNumberViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

    init {
      rootView.setOnClickListener { onItemClicked(it) }
    }

    fun bind(item: PhoneNumberModel) {
      rootView.findViewById<TextView>(ResourceIds.phoneNumber).text = item.operatorName
    }

    private fun onItemClicked(view: View) {
      onItemClick(phoneNumbers[this.adapterPosition].intent)
    }
  }
}
