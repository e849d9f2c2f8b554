/*
 * Shows a fixed list of stop names, one text row per stop inflated from item_stop. The list is
 * given at construction and is never replaced, and an empty list gives no rows.
 */
package io.dortatia.connect.mainScreen.features.routes.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import io.dortatia.connect.freyung.R

class StopsAdapter(context: Context, private val stops: List<String>): RecyclerView.Adapter<StopsAdapter.StopViewHolder>() {

    /**
     * Created once from the constructor context and reused for every row, rather than taken from
     * the parent in onCreateViewHolder.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return stops.size
    }

    override fun onBindViewHolder(holder: StopViewHolder, position: Int) {
        holder.bind(stops[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StopViewHolder {
        return StopViewHolder(inflater.inflate(R.layout.item_stop, parent, false))
    }

    inner class StopViewHolder(private val view: View): RecyclerView.ViewHolder(view){

        fun bind(item: String){
            view.findViewById<TextView>(R.id.stopNameTextView).text = item
        }
    }
}
