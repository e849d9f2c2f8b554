package app.payments.paymentlist.screen

import app.payments.paymentlist.presenter.PaymentListActions
import app.payments.paymentlist.presenter.PaymentListPresenter
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentMethodListView

class PaymentListScreenHolder(private val paymentListScreenView: PaymentMethodListView) {

    fun getView() = paymentListScreenView

    /**
     * Returns the presenter itself, typed as PaymentListActions, so callers only see the actions
     * interface.
     */
    fun asPresenterView(paymentListScreenPresenter: PaymentListPresenter): PaymentListActions {
        return paymentListScreenPresenter
    }
}
