/*
 * Selection-mode adapter: each saved method row gets a checked or unchecked box from isActive, and
 * taps on non-expired rows report the item through onItemClickListener. Expired rows hide the box
 * and ignore taps.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.view

import android.view.View
import android.widget.ImageView
import app.ResourceIds
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel

internal class PaymentMethodListAdapter : PaymentMethodAdapter() {

    var onItemClickListener: (PaymentMethodItemModel) -> Unit = {}

    override fun bindItem(
        holder: BaseViewHolder,
        paymentMethodItemModel: PaymentMethodItemModel
    ) {
        val itemView = holder.itemView
        val checkImageView = itemView.findViewById<ImageView>(ResourceIds.checkBoxImageView)
        // The box is display only; clearing its background and clickability lets taps fall through
        // to the row.
        checkImageView.background = null
        checkImageView.isClickable = false

        if (paymentMethodItemModel.isActive) {
            checkImageView.setImageResource(R.drawable.checkbox_payment_method_checked)
        } else {
            checkImageView.setImageResource(R.drawable.checkbox_payment_method_unchecked)
        }

        if (paymentMethodItemModel.isExpired) {
            // INVISIBLE keeps the box's space, so the text stays aligned with other rows.
            checkImageView.visibility = View.INVISIBLE
            itemView.background = null
            // Set on every bind because holders are recycled and may still carry a click setup
            // from an earlier row.
            itemView.isClickable = false
        } else {
            checkImageView.visibility = View.VISIBLE
            itemView.setBackgroundResource(R.drawable.click_selector_primary_transparent)
            itemView.setOnClickListener {
                onItemClickListener(paymentMethodItemModel)
            }
        }
    }
}
