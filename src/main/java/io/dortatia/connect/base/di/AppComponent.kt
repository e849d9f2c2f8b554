/*
 * Declares the app-wide Dagger graph: AppModule, InteractorModule, NetworkModule and ConfigModule
 * supply its bindings, and Dagger generates the implementation. Two methods fill fields of objects
 * Android creates itself, and every other member is a provision method that hands a binding to
 * code holding the component. Because the component is @Singleton, each @Singleton binding in
 * those modules is created once and shared by all its callers, while unscoped bindings are rebuilt
 * on each call.
 */
package io.dortatia.connect.base.di

import android.app.Application
import android.app.NotificationManager
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.AudioManager
import android.os.PowerManager
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import io.dortatia.connect.base.ConnectApplication
import io.dortatia.connect.base.pushNotifications.FirebaseMessagingService
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.utils.ApplicationLifecycleWrapper
import io.dortatia.connect.utils.MainScreenLifecycleWrapper
import io.dortatia.connect.utils.app.LeakCanaryPrefs
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.persistence.ObjectPersister
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TaskTimeFormatter
import io.dortatia.connect.utils.time.TimeInteractor
import app.core.common.voicecall.interactor.VoiceCallInteractor
import app.errors.mapper.ErrorMapper
import app.auth.repository.UserAccountRepository
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.controller.AnalyticsController
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.auth.storage.UserAccountPersisterHelper
import app.network.api.ConnectApi
import app.connect.session.ConnectSession
import app.core.common.config.AppConfiguration
import app.core.common.config.EnvironmentProvider
import app.mapfeature.route.RouteMapItemsHelper
import app.passenger.api.PassengerRepository
import app.core.common.payments.interactor.PaymentsInteractor
import app.config.di.ConfigModule
import app.network.di.NetworkModule
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AppModule::class, InteractorModule::class, NetworkModule::class, ConfigModule::class])
interface AppComponent {

    fun injectApplication(app: ConnectApplication)

    fun provideAlarmNotifier(): VoiceCallInteractor

    val persister: ObjectPersister

    val sharedPreferences: SharedPreferences

    val audioManager: AudioManager

    val notificationManager: NotificationManager

    /**
     * Same pattern as injectApplication, for a service the system instantiates; it must run before
     * the service reads its injected fields.
     */
    fun injectFirebaseMessagingService(service: FirebaseMessagingService)

    val applicationLifecycleWrapper: ApplicationLifecycleWrapper

    fun provideBookingInteractor(): BookingInteractor

    fun provideAnalyticsHelper(): ErrorMapper

    fun provideUserAccountInteractor(): UserAccountRepository

    fun provideAnalyticsSender(): AnalyticsSender

    fun provideUserAccountPersister(): UserAccountPersisterHelper

    fun provideRideRepository(): ConnectApi

    fun provideClock(): Clock

    fun provideUrlFactory(): UrlFactory

    fun provideApplication(): Application

    fun provideInputMethodManager(): InputMethodManager

    fun accessibilityManager(): AccessibilityManager

    fun provideTimeInteractor(): TimeInteractor

    fun provideDeviceInfo(): ConnectSession

    fun firebaseAnalyticsWrapper(): FirebaseAnalyticsWrapper

    fun paymentsInteractor(): PaymentsInteractor

    fun environmentProvider(): EnvironmentProvider

    fun taskTimeFormatter(): TaskTimeFormatter

    fun preferencesStore(): LeakCanaryPrefs

    fun resourceStore(): RouteMapItemsHelper

    fun provideResources(): Resources

    fun provideTaskRepository(): PassengerRepository

    fun analyticsConfig(): AppConfiguration

    fun analyticsController(): AnalyticsController

    fun powerManager(): PowerManager

    fun mainScreenLifecycleWrapper(): MainScreenLifecycleWrapper
}
