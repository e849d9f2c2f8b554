/*
 * Binds the interactor interfaces to their implementations and builds the VoiceCallInteractor by
 * hand, because it needs this module's Application plus device helpers from AppModule. The module
 * holds its own Application field, so an InteractorModule instance must be given to the component
 * builder alongside AppModule.
 */
package io.dortatia.connect.base.di

import android.app.Application
import android.media.AudioManager
import android.os.Vibrator
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.auth.repository.UserAccountRepository
import app.auth.repository.UserAccountRepositoryImpl
import app.core.common.payments.interactor.PaymentsInteractor
import app.core.common.payments.interactor.PaymentsInteractorImpl
import app.core.common.voicecall.device.MediaPlayerWrapper
import app.core.common.voicecall.device.SystemSoundProvider
import app.core.common.voicecall.device.WakeLockManager
import app.core.common.voicecall.interactor.VoiceCallInteractor
import app.core.common.voicecall.interactor.VoiceCallInteractorImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.booking.interactor.BookingInteractorImpl
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TimeInteractor
import io.dortatia.connect.utils.time.TimeInteractorImpl

@Module
class InteractorModule(
    private val application: Application
) {

    @Provides
    @Singleton
    fun provideAlarmNotifier(
        analyticsSender: AnalyticsSender,
        clock: Clock,
        wakeLockManager: WakeLockManager,
        vibrator: Vibrator,
        mediaPlayerWrapper: MediaPlayerWrapper,
        firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper,
        audioManager: AudioManager
    ): VoiceCallInteractor {
        // SystemSoundProvider is built here rather than injected, so each VoiceCallInteractor gets
        // its own.
        return VoiceCallInteractorImpl(
            application = application,
            analyticsSender = analyticsSender,
            systemSoundProvider = SystemSoundProvider(application),
            clock = clock,
            wakeLockManager = wakeLockManager,
            vibrator = vibrator,
            mediaPlayerWrapper = mediaPlayerWrapper,
            firebaseAnalyticsWrapper = firebaseAnalyticsWrapper,
            audioManager = audioManager
        )
    }

    /**
     * These four add no scope of their own: each request returns whatever the Impl binding yields,
     * typed as its interface, so whether callers share an instance depends on how the Impl is
     * bound.
     */
    @Provides
    fun bindPaymentsInteractor(paymentsInteractor: PaymentsInteractorImpl): PaymentsInteractor =
        paymentsInteractor

    @Provides
    fun bindTimeInteractor(timeInteractor: TimeInteractorImpl): TimeInteractor = timeInteractor

    @Provides
    fun bindBookingInteractor(bookingInteractor: BookingInteractorImpl): BookingInteractor =
        bookingInteractor

    @Provides
    fun bindUserAccountInteractor(
        userAccountInteractor: UserAccountRepositoryImpl
    ): UserAccountRepository = userAccountInteractor
}
