/*
 * The Dagger graph for the incoming call notification service, in ScreenScope. AppComponent
 * supplies shared bindings. NotificationComponentModule, created with a view instance, supplies
 * the view and the presenter. inject() fills the service's fields.
 */
package io.dortatia.connect.voiceCall.notification.di

import io.dortatia.connect.base.di.ScreenScope
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.voiceCall.notification.view.IncomingCallNotificationService

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [NotificationComponentModule::class]
)
interface NotificationComponent {

    fun inject(service: IncomingCallNotificationService)

    @Component.Builder
    interface Builder {
        fun appComponent(appComponent: AppComponent): Builder
        fun module(module: NotificationComponentModule): Builder
        fun build(): NotificationComponent
    }

    companion object {
        fun builder(): Builder = DaggerNotificationComponent.builder()
    }
}
