/*
 * Declares the add-payment screen's Dagger graph: bindings exposed by AppComponent plus three
 * modules, with entry points inherited from AddPaymentScreenBinder; internal keeps it inside this
 * Kotlin module.
 */
package app.payments.braintree.addscreen.di

import io.dortatia.connect.base.di.ScreenScope
import app.core.feature.payments.di.ActivityModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [ActivityModule::class, AddPaymentScreenModule::class, HelpCenterLauncherFactory::class]
)
internal interface AddPaymentComponent : AddPaymentScreenBinder {

    @Component.Builder
    interface Builder {
        fun appComponent(appComponent: AppComponent): Builder
        fun activityModule(activityModule: ActivityModule): Builder
        fun addPaymentScreenModule(addPaymentScreenModule: AddPaymentScreenModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        /**
         * Throws IllegalStateException when appComponent is missing; an unset module is created by
         * Dagger only if it has a no-argument constructor.
         */
        fun build(): AddPaymentComponent
    }

    companion object {
        fun builder(): Builder = DaggerAddPaymentComponent.builder()
    }
}
