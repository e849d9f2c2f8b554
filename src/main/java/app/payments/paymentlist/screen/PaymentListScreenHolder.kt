/*
 * Dagger module for the payment list screen. It supplies the view it was built with, binds
 * PaymentListPresenter as PaymentListActions, and binds PaymentMethodListMapper as the list mapper
 * that the presenter's constructor asks for.
 */
package app.payments.paymentlist.screen

import app.payments.paymentlist.mapping.PaymentMethodListMapper
import app.payments.paymentlist.presenter.PaymentListActions
import app.payments.paymentlist.presenter.PaymentListPresenter
import dagger.Module
import dagger.Provides
import io.dortatia.connect.data.payments.BasePaymentMapper
import io.dortatia.connect.payments.braintree.paymentListScreen.model.PaymentMethodItemModel
import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentMethodListView

@Module
class PaymentListScreenHolder(private val paymentListScreenView: PaymentMethodListView) {

    @Provides
    fun getView() = paymentListScreenView

    @Provides
    fun asPresenterView(paymentListScreenPresenter: PaymentListPresenter): PaymentListActions {
        return paymentListScreenPresenter
    }

    @Provides
    fun providePaymentMethodMapper(
        paymentMethodListMapper: PaymentMethodListMapper
    ): BasePaymentMapper<List<PaymentMethodItemModel>> = paymentMethodListMapper
}
