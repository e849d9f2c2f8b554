/*
 * Turns each payment method row into a non-clickable row with its own delete button. Tapping the
 * button sends the item's id to onRemoveListener. The button is wired on every bind but only shown
 * for items that isRemovable accepts.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.view

import android.view.View
import android.widget.ImageView
import io.dortatia.connect.freyung.R
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.model.isRemovable

internal class RemovablePaymentMethodAdapter : PaymentMethodAdapter() {

    /**
     * Gets the id of the item whose delete button was tapped. It is a no-op until a caller assigns
     * it.
     */
    var onRemoveListener: (String) -> Unit = {}
    
    private fun onRemoveClicked(paymentMethodItemModel: PaymentMethodItemModel, view: View) {
        onRemoveListener(paymentMethodItemModel.id)
    }

    override fun bindItem(holder: BaseViewHolder, paymentMethodItemModel: PaymentMethodItemModel) {

        with(holder.itemView) {

            // The parent item is not clickable.
            background = null
            isClickable = false

            findViewById<ImageView>(R.id.delete_button).setBackgroundResource(R.drawable.click_selector_circle_transparent)
            findViewById<ImageView>(R.id.delete_button).isClickable = true
            // The lambda captures this bind's item. A rebound holder replaces it, so taps report
            // the item currently shown.
            findViewById<ImageView>(R.id.delete_button).setOnClickListener { view -> onRemoveClicked(paymentMethodItemModel, view) }

            // Check if the delete icon should be visible.
            if (paymentMethodItemModel.isRemovable()){
                findViewById<ImageView>(R.id.delete_button).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.delete_button).setImageResource(R.drawable.icon_delete_button)
            } else {
                // INVISIBLE keeps the button's space in the row. This leaves the image resource
                // from any earlier bind of this holder in place.
                findViewById<ImageView>(R.id.delete_button).visibility = View.INVISIBLE
            }

        }
    }
}
