/*
 * Creates the app-wide Dagger graph when the process starts, injects the application itself from
 * it, starts process lifecycle observation and registers the ride updates notification channel, in
 * that order.
 */
package io.dortatia.connect.base

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.base.di.AppModule
import io.dortatia.connect.base.di.DaggerAppComponent
import io.dortatia.connect.base.di.InteractorModule
import io.dortatia.connect.freyung.R
import io.dortatia.connect.utils.ApplicationLifecycleWrapper
import javax.inject.Inject

/**
 * Builds the app's object graph once per process; screens and services read it as appComponent.
 */
class ConnectApplication : Application() {

    /**
     * Assigned only in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appComponent: AppComponent
        private set

    @Inject
    lateinit var applicationLifecycleWrapper: ApplicationLifecycleWrapper

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.builder()
            .appModule(AppModule(this))
            .interactorModule(InteractorModule(this))
            .build()
        // Must run after the graph is built and before the line below reads the injected wrapper.
        appComponent.injectApplication(this)
        applicationLifecycleWrapper.observeProcessLifecycle()
        createRideUpdatesChannel()
    }

    /**
     * Ride notifications (FirebaseMessagingService) are posted on this channel.
     */
    private fun createRideUpdatesChannel() {
        // Notification channels exist only from Android 8.0 (API 26); older versions post without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                RIDE_UPDATES_CHANNEL_ID,
                getString(R.string.ride_updates_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            // For an existing ID Android keeps the user's importance setting, so rerunning this on
            // each start does not reset it.
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        const val RIDE_UPDATES_CHANNEL_ID = "RIDE_UPDATES"
    }
}
