/*
 * Shows a list of bubble models as RecyclerView rows and turns row taps into a stream of bubble
 * types. setBubbles swaps the whole list and redraws it, onCreateViewHolder inflates a row, and
 * bind fills a recycled row from the model at its position. Every bound row pushes its model's
 * type into one shared subject, which callers watch through the read-only stream from
 * bubbleClicks.
 */
package io.dortatia.connect.mainScreen.features.bubbles.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleModel
import io.dortatia.connect.mainScreen.features.bubbles.model.BubbleType
import io.dortatia.connect.utils.setTextWithTransition
import io.dortatia.connect.utils.toVisibility
import kotlinx.android.synthetic.main.item_bubble.view.*

class BubblesAdapter : RecyclerView.Adapter<BubblesAdapter.BubbleViewHolder>() {

    // A PublishSubject passes on only the taps that happen after a subscriber joins, so earlier
    // clicks are lost.
    private val bubbleClickSubject = PublishSubject.create<BubbleType>()

    private var bubbles = listOf<BubbleModel>()

    fun bubbleClicks(): Observable<BubbleType> = bubbleClickSubject.hide()

    override fun getItemCount(): Int = bubbles.size

    override fun onBindViewHolder(holder: BubbleViewHolder, position: Int) {
        holder.bind(bubbles[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BubbleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bubble, parent, false)
        return BubbleViewHolder(view)
    }

    // The list reference is replaced and every row is refreshed without diffing, so even unchanged
    // bubbles are bound again.
    fun setBubbles(newBubbleModelList: List<BubbleModel>) {
        bubbles = newBubbleModelList
        notifyDataSetChanged()
    }

    inner class BubbleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(item: BubbleModel) {
            // Rows are recycled, so this reset is needed: without it, a row whose new model has no
            // accessibility action would keep the delegate from its previous item.
            itemView.accessibilityDelegate = null
            item.accessibilityAction?.apply {
                itemView.accessibilityDelegate = object : View.AccessibilityDelegate() {
                    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        info.addAction(this@apply)
                    }
                }
            }

            itemView.bubbleTextView.setTextWithTransition(item.text)
            itemView.bubbleTextView.contentDescription = item.contentDescription

            itemView.bubbleIcon.setImageResource(item.iconResource)

            // The listener is replaced on each bind, so a recycled row reports the type of its
            // current model and not a stale one.
            itemView.setOnClickListener {
                bubbleClickSubject.onNext(item.type)
            }

            itemView.indicatorChip.visibility = item.indicatorText.toVisibility()
            itemView.indicatorChip.text = item.indicatorText

        }

    }

}
