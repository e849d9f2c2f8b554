/*
 * Supplies the Application-bound part of the graph: system services fetched from the Application,
 * two SharedPreferences stores, a configured Gson, and interface bindings that return a
 * graph-built implementation under its interface type. Every provider depends on the Application
 * given to the constructor, directly or through the Application binding, so the component can only
 * be built once that instance exists and is passed in.
 */
package io.dortatia.connect.base.di

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.AudioManager
import android.os.PowerManager
import android.os.Vibrator
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import app.secureprefs.JsonPrefs
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import io.dortatia.connect.data.ride.BookingUpdate
import io.dortatia.connect.data.ride.BookingUpdateDeserializer
import io.dortatia.connect.utils.ApplicationLifecycleWrapper
import io.dortatia.connect.utils.MainScreenLifecycleWrapper
import io.dortatia.connect.utils.FeatureToggle
import io.dortatia.connect.utils.AppRestarter
import io.dortatia.connect.utils.app.LeakCanaryPrefs
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.persistence.ObjectPersister
import io.dortatia.connect.utils.persistence.ObjectPersisterImpl
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.ClockImpl
import io.dortatia.connect.utils.time.TaskTimeFormatter
import io.dortatia.connect.utils.time.TaskTimeFormatterImp
import app.core.common.voicecall.device.WakeLockManager
import app.core.common.voicecall.device.MediaPlayerWrapper
import app.errors.mapper.ErrorMapper
import app.auth.storage.UserAccountPersister
import app.auth.storage.UserAccountPersisterHelper
import app.mapfeature.route.RouteMapItemsHelper
import app.core.common.config.EnvironmentProvider
import app.core.common.config.NetworkConfiguration
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper

/**
 * Bindings that need the Application context. Unscoped methods rerun on every request and, where
 * they construct, yield a new object; the @Singleton ones hold state the whole app shares.
 */
@Module
class AppModule(
    private val application: Application
) {
    @Provides
    fun provideWakeLockManager(): WakeLockManager {
        return WakeLockManager(application)
    }

    @Provides
    fun provideAccessibilityManager(): AccessibilityManager {
        return application.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
    }

    @Provides
    fun provideApplication(): Application {
        return application
    }

    @Provides
    @Singleton
    fun provideApplicationLifecycleWrapper(): ApplicationLifecycleWrapper {
        return ApplicationLifecycleWrapper()
    }

    @Provides
    fun provideAudioManager(application: Application): AudioManager {
        return application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    @Provides
    fun provideDeviceUtils(): FeatureToggle {
        return FeatureToggle()
    }

    /**
     * Dagger builds ClockImpl from the graph and this returns it typed as Clock, so callers depend
     * only on the interface; providePersister, provideTaskTimeFormatter and
     * provideUserAccountPersister follow the same pattern.
     */
    @Provides
    fun provideClock(clock: ClockImpl): Clock {
        return clock
    }


    @Provides
    @Singleton
    @Named(ENCRYPTED_PREFERENCES)
    fun provideEncryptedSharedPreferences(): SharedPreferences {
        // MasterKey.Builder loads the key from the Android Keystore under the library's default
        // alias, creating it on first use, so the same key is reused across launches.
        val masterKey = MasterKey.Builder(application)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        // Preference keys use AES256_SIV, which is deterministic, so a given key name always
        // encrypts to the same stored name and lookups work; values use AES256_GCM. Changing the
        // file name or either scheme makes previously stored entries unreachable.
        return EncryptedSharedPreferences.create(
            application,
            "secret_shared_preferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    @Provides
    fun provideAnalyticsHelper(
        gson: Gson,
        resources: Resources,
        firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
    ): ErrorMapper {
        return ErrorMapper(gson, resources, firebaseAnalyticsWrapper)
    }

    @Provides
    fun provideFirebaseMessaging(): FirebaseMessaging {
        return FirebaseMessaging.getInstance()
    }

    @Provides
    fun provideGson(): Gson {
        // Unscoped, so each injection gets a new Gson with the same settings. The naming policy
        // maps a field such as pickupTime to the JSON key pickup_time in both directions, Date
        // fields use the given pattern with a zone offset, BookingUpdate is parsed by
        // BookingUpdateDeserializer instead of reflection, and setLenient lets the reader accept
        // JSON that strict parsing rejects.
        return GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            .registerTypeAdapter(BookingUpdate::class.java, BookingUpdateDeserializer())
            .setLenient()
            .create()
    }

    @Provides
    fun provideInputMethodManager(): InputMethodManager {
        return application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Built on the unqualified SharedPreferences binding, which is
     * provideDefaultSharedPreferences, not the encrypted store.
     */
    @Provides
    fun provideSharedPreferencesStore(sharedPreferences: SharedPreferences): LeakCanaryPrefs {
        return LeakCanaryPrefs(sharedPreferences)
    }


    @Provides
    @Singleton
    fun provideMainScreenLifecycleWrapper(): MainScreenLifecycleWrapper {
        return MainScreenLifecycleWrapper()
    }

    @Provides
    fun provideMediaPlayerWrapper(): MediaPlayerWrapper {
        return MediaPlayerWrapper(application)
    }

    @Provides
    fun provideNotificationManager(): NotificationManager {
        return application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @Provides
    fun providePowerManager(): PowerManager {
        return application.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    @Provides
    fun providePersister(persister: ObjectPersisterImpl): ObjectPersister {
        return persister
    }

    @Provides
    fun provideAppInfo(): AppRestarter {
        return AppRestarter(application)
    }

    @Provides
    fun provideResources(): Resources {
        return application.resources
    }

    @Provides
    fun provideResourceStore(resources: Resources): RouteMapItemsHelper {
        return RouteMapItemsHelper(resources)
    }

    @Provides
    fun provideBackendHelper(): JsonPrefs {
        return JsonPrefs(application, false)
    }

    /**
     * Unscoped, but PreferenceManager always opens the app's default preferences file, so every
     * injection reads and writes the same data.
     */
    @Provides
    fun provideDefaultSharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(application)
    }

    @Provides
    fun provideTaskTimeFormatter(taskTimeFormatterImp: TaskTimeFormatterImp): TaskTimeFormatter {
        return taskTimeFormatterImp
    }

    @Provides
    fun provideNetworkProvider(
        networkConfiguration: NetworkConfiguration,
        environmentProvider: EnvironmentProvider,
        resources: Resources
    ): UrlFactory {
        return UrlFactory(networkConfiguration, environmentProvider, resources)
    }

    @Provides
    fun provideUserAccountPersister(userAccountPersisterHelper: UserAccountPersister): UserAccountPersisterHelper {
        return userAccountPersisterHelper
    }

    @Provides
    fun provideVibrator(): Vibrator {
        return application.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    companion object {
        /**
         * Consumers should reference this constant so both sides of the qualifier stay equal; a
         * mismatch leaves the injection point without a binding and the graph fails to compile.
         */
        const val ENCRYPTED_PREFERENCES = "encrypted"
    }
}
