/*
 * Actions of the payment list screen, implemented by PaymentListPresenter and bound to it in
 * PaymentListScreenHolder: loading, selecting, adding and deleting payment methods, plus
 * display-state and failure callbacks.
 */
package app.payments.paymentlist.presenter

import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemType

interface PaymentListActions {

    fun loadPaymentMethods()
    fun onPaymentMethodSelected(paymentMethodItemModel: PaymentMethodItemModel)
    fun onAddPaymentTypeSelected(paymentMethodItemType: PaymentMethodItemType)
    fun onDeletePaymentMethod(paymentMethodId: String)
    fun showProgress()
    fun showEmptyState()
    fun showPaymentList()
    fun showLoadingScreen()
    fun onFailure()
}
