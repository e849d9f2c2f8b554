package io.dortatia.connect.voiceCall.notification.di

import app.voicecall.incoming.IncomingCallPresenter
import app.voicecall.incoming.IncomingCallPresenterImpl
import dagger.Module
import dagger.Provides
import io.dortatia.connect.voiceCall.notification.view.CallNotificationView

/**
 * The call notification service as the presenter's view, and the presenter behind its interface.
 */
@Module
class NotificationComponentModule(private val callNotificationView: CallNotificationView) {

    @Provides
    fun provideCallNotificationView(): CallNotificationView = callNotificationView

    @Provides
    fun providePresenter(presenter: IncomingCallPresenterImpl): IncomingCallPresenter = presenter
}
