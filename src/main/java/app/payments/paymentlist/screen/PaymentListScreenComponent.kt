/*
 * Declares the payment list screen's Dagger graph over AppComponent, reusing
 * AddPaymentScreenModule so its bindings are reachable here too, with entry points from
 * PaymentListScreenInjector.
 */
package app.payments.paymentlist.screen

import io.dortatia.connect.base.di.ScreenScope
import app.payments.braintree.addscreen.di.AddPaymentScreenModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [AddPaymentScreenModule::class, PaymentListScreenHolder::class, HelpCenterLauncherFactory::class]
)
internal interface PaymentListScreenComponent : PaymentListScreenInjector {

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun addPaymentScreenModule(addPaymentScreenModule: AddPaymentScreenModule): Builder
        /**
         * Supplies PaymentListScreenHolder as a module instance, so its provisions come from the
         * object handed in here.
         */
        fun holder(holder: PaymentListScreenHolder): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): PaymentListScreenComponent
    }

    companion object {
        fun builder(): Builder = DaggerPaymentListScreenComponent.builder()
    }
}
