package app.payments.braintree.addscreen.di

import io.dortatia.connect.payments.braintree.addPaymentScreen.view.AddPaymentScreenActivity

/**
 * Dependency binder for AddPaymentScreenActivity. inject takes the activity instance.
 */
interface AddPaymentScreenBinder {
    fun inject(activity: AddPaymentScreenActivity)
}
