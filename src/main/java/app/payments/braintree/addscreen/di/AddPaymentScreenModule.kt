package app.payments.braintree.addscreen.di

import app.payments.braintree.addscreen.presenter.AddPaymentScreenPresenter
import app.payments.braintree.addscreen.presenter.AddPaymentScreenPresenterContract
import dagger.Module
import dagger.Provides
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenView

/**
 * Supplies the view given at construction. It also exposes AddPaymentScreenPresenter under its
 * contract type, so consumers depend only on the contract.
 */
@Module
internal class AddPaymentScreenModule(private val view: AddPaymentScreenView) {

    @Provides
    fun provideView() = view

    @Provides
    fun providePresenter(presenter: AddPaymentScreenPresenter): AddPaymentScreenPresenterContract = presenter
}
