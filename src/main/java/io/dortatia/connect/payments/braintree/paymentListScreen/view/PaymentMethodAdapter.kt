/*
 * Supplies the shared RecyclerView logic for both payment list modes: it holds the items, picks
 * one of two row layouts per item, and binds each row. Add-method rows are bound here completely
 * and report their type through onTypeClickListener. Saved-method rows get the common icon, texts
 * and colour here, then call bindItem so a subclass adds its own controls. View holders are inner
 * classes so they can read the items and call bindItem.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemType
import io.dortatia.connect.utils.toVisibility

internal abstract class PaymentMethodAdapter :
    RecyclerView.Adapter<PaymentMethodAdapter.BaseViewHolder>() {

    protected abstract fun bindItem(
        holder: BaseViewHolder,
        paymentMethodItemModel: PaymentMethodItemModel
    )

    /**
     * Defaults to a no-op, so taps before the owner assigns a listener are ignored.
     */
    var onTypeClickListener: (PaymentMethodItemType) -> Unit = {}

    private var items: List<PaymentMethodItemModel> = emptyList()

    /**
     * Replaces the whole list and rebinds every row; there is no diffing against the previous
     * items.
     */
    internal fun submitItems(paymentMethodItemModelList: List<PaymentMethodItemModel>) {
        items = paymentMethodItemModelList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    // 1 marks an "add payment method" row, 0 an existing payment method
    override fun getItemViewType(position: Int): Int {
        return if (items[position].isAddItem()) 1 else 0
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // viewType comes from getItemViewType, so 1 inflates the add row and any other value a
        // saved method row.
        return if (viewType == 1) {
            val view = inflater.inflate(R.layout.item_add_payment_method, parent, false)
            AddPaymentViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.item_payment_method, parent, false)
            PaymentMethodViewHolder(view)
        }
    }

    /**
     * Only the two ADD_ types count as add rows; any other type, including CREDIT_CARD and PAYPAL,
     * is shown as a saved method.
     */
    private fun PaymentMethodItemModel.isAddItem(): Boolean =
        type == PaymentMethodItemType.ADD_CREDIT_CARD || type == PaymentMethodItemType.ADD_PAYPAL

    /**
     * Inner, so every holder can reach the adapter's items and bindItem.
     */
    internal abstract inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(item: PaymentMethodItemModel)
    }

    private inner class PaymentMethodViewHolder(view: View) : BaseViewHolder(view) {
        override fun bind(item: PaymentMethodItemModel) {
            val logo = itemView.findViewById<ImageView>(ResourceIds.logo)
            // A missing icon clears the image; otherwise a recycled holder would keep the previous
            // row's icon.
            item.iconResId?.let { logo.setImageResource(it) } ?: logo.setImageDrawable(null)
            itemView.findViewById<TextView>(ResourceIds.paymentItemName).text = item.name
            itemView.findViewById<TextView>(ResourceIds.paymentExtraInformation).text =
                item.extraInformation
            itemView.findViewById<TextView>(ResourceIds.paymentExtraInformation).visibility =
                item.extraInformation.toVisibility()

            // Expired methods get grey name text; the value is a resolved colour int, not a
            // resource id.
            val itemTextColorRes = if (item.isExpired) {
                ContextCompat.getColor(itemView.context, R.color.text_grey)
            } else {
                ContextCompat.getColor(itemView.context, R.color.text_dark)
            }
            itemView.findViewById<TextView>(ResourceIds.paymentItemName).setTextColor(itemTextColorRes)

            // The subclass hook runs last, so it can override anything set above on the same row.
            bindItem(this, item)
        }
    }

    private inner class AddPaymentViewHolder(view: View) : BaseViewHolder(view) {
        init {
            // Set once per holder and reads items at tap time, so the reported type matches the
            // row's current position after rebinding.
            itemView.setOnClickListener { view ->
                // NO_POSITION while the list is being changed: the tap has no row to act on.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = items[adapterPosition]
                onTypeClickListener(item.type)
            }
        }

        /**
         * Add rows never reach bindItem, so subclasses only customise saved method rows.
         */
        override fun bind(item: PaymentMethodItemModel) {
            val icon = itemView.findViewById<ImageView>(ResourceIds.icon)
            item.iconResId?.let { icon.setImageResource(it) } ?: icon.setImageDrawable(null)
            itemView.findViewById<TextView>(ResourceIds.paymentTypeName).text = item.name
        }
    }
}
