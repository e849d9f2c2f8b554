/*
 * Contract for a payment method list screen, which a presenter switches between list, empty,
 * error, loading and add-payment states.
 */
package io.dortatia.connect.payments.braintree.paymentListScreen.view

import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel

interface PaymentMethodListView {
    fun showPaymentMethods(paymentMethods: List<PaymentMethodItemModel>)
    fun showEmptyState()
    fun showError()
    fun showLoading()
    fun hideLoading()
    fun showAddPaymentScreen()
}
