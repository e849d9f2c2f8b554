/*
 * Dagger module that supplies configuration objects: remote feature configuration backed by
 * Firebase Remote Config, network configuration built from Android resources, and the session
 * binding. The FirebaseRemoteConfig it provides, with its fetch settings, is what
 * FirebaseFeatureConfig reads from, so provideFeatureConfig depends on provideRemoteConfig.
 */
package app.config.di

import android.content.res.Resources
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.core.common.config.AppConfiguration
import app.core.common.config.NetworkConfiguration
import app.connect.session.ConnectSession
import app.connect.session.PersistentConnectSession
import app.config.firebase.FirebaseFeatureConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.BuildTypeWrapper

@Module
class ConfigModule {
    @Provides
    fun provideFeatureConfig(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        firebaseAnalyticsWrapper: FirebaseAnalyticsWrapper
    ): AppConfiguration {
        return FirebaseFeatureConfig(firebaseRemoteConfig, firebaseAnalyticsWrapper)
    }

    /**
     * Takes the default FirebaseRemoteConfig instance, so every call reconfigures the same shared
     * object. A fetch gives up after 30 seconds.
     */
    @Provides
    fun provideRemoteConfig(buildTypeWrapper: BuildTypeWrapper): FirebaseRemoteConfig {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // No caching for debug builds, 12 hours otherwise
        val cacheExpiration: Long = if (buildTypeWrapper.isDebugBuild()) {
            0
        } else {
            43200L
        }

        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(30L)
            .setMinimumFetchIntervalInSeconds(cacheExpiration)
            .build()

        // The settings are applied asynchronously, and the instance is returned without waiting
        // for that task to finish.
        firebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        return firebaseRemoteConfig
    }

    @Provides
    fun provideAppResources(resources: Resources): NetworkConfiguration =
        NetworkConfiguration(resources)

    /**
     * Exposes the persistent session implementation wherever a ConnectSession is injected.
     */
    @Provides
    fun provideBackendConfiguration(backendConfigurationInteractor: PersistentConnectSession): ConnectSession =
        backendConfigurationInteractor
}
