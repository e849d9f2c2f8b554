/*
 * Injection entry point that supplies PaymentListScreenActivity with its dependencies.
 */
package app.payments.paymentlist.screen

import io.dortatia.connect.payments.braintree.paymentListScreen.view.PaymentListScreenActivity

interface PaymentListScreenInjector {

    fun inject(activity: PaymentListScreenActivity)
}
