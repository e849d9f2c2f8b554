package app.core.feature.payments.di

import dagger.Module
import dagger.Provides
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenActivity
import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenView

/**
 * The add-card activity as the view its presenter drives.
 */
@Module
class ActivityModule(private val activity: AddPaymentScreenActivity) {

    @Provides
    fun provideView(): AddPaymentScreenView = activity
}
