/*
 * Dagger module that wires the app's HTTP stack: it builds one OkHttpClient with header, logging
 * and debugging interceptors, then two Retrofit services that share that client, the Gson
 * converter and the RxJava 2 adapter. The services differ only in the prefix (/passenger/ or
 * /connect/v0/) appended to the environment's API host, and each is wrapped in its repository type
 * for injection. Only the OkHttpClient is scoped as a singleton. Every other provided value is
 * built afresh on each injection, so base URLs are read from EnvironmentProvider at that moment.
 */
package app.network.di

import android.app.Application
import android.content.SharedPreferences
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.EnvironmentProvider
import app.core.common.config.NetworkConfiguration
import app.network.AuthHeadersInterceptor
import app.network.NetworkConnectivityObserver
import app.network.api.ConnectApi
import app.network.api.ConnectApiClient
import app.network.api.ConnectRetrofitService
import app.passenger.api.PassengerRepository
import app.passenger.api.PassengerRetrofitService
import app.passenger.api.RetrofitPassengerRepository
import com.google.gson.Gson
import com.facebook.stetho.okhttp3.StethoInterceptor
import dagger.Module
import dagger.Provides
import io.dortatia.connect.utils.FeatureToggle
import io.dortatia.connect.utils.InstallationId
import io.dortatia.connect.utils.app.AppVersion
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    /**
     * No scope annotation, so each injection builds a new EnvironmentProvider from the live and
     * demo URL and link pairs in NetworkConfiguration plus the injected SharedPreferences.
     */
    @Provides
    fun provideEnvironmentProvider(
        networkConfiguration: NetworkConfiguration,
        sharedPreferences: SharedPreferences
    ): EnvironmentProvider {
        return EnvironmentProvider(
            networkConfiguration.liveEnvironmentBaseUrl,
            networkConfiguration.liveEnvironmentLink,
            networkConfiguration.demoEnvironmentBaseUrl,
            networkConfiguration.demoEnvironmentLink,
            sharedPreferences
        )
    }

    @Provides
    fun provideGsonConverterFactory(gson: Gson): GsonConverterFactory {
        return GsonConverterFactory.create(gson)
    }

    /**
     * create() yields synchronous Observables: the HTTP call runs on whatever thread subscribes,
     * so callers have to subscribe on a background scheduler, and each new subscription sends a
     * new request.
     */
    @Provides
    fun provideRxJavaCallAdapterFactory(): RxJava2CallAdapterFactory {
        return RxJava2CallAdapterFactory.create()
    }

    /**
     * The INSTALLATION file sits in the app's private files directory, which Android removes on
     * uninstall or when app data is cleared.
     */
    @Provides
    fun provideUuidRetriever(application: Application): InstallationId {
        return InstallationId(File(application.filesDir, "INSTALLATION"))
    }

    @Provides
    fun provideApplicationHelper(application: Application): NetworkConnectivityObserver {
        return NetworkConnectivityObserver(application)
    }

    /**
     * Retrofit requires the base URL to end in "/", and relative paths resolve under it, e.g.
     * v0/id/users/sign_in becomes apiHostBaseUrl + "/passenger/v0/id/users/sign_in". The host is
     * read when this runs, so a later environment switch reaches only services built afterwards.
     */
    @Provides
    fun providePassengerService(
        client: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory,
        rxJavaCallAdapterFactory: RxJava2CallAdapterFactory,
        environmentProvider: EnvironmentProvider
    ): PassengerRetrofitService {
        return createService(
            client,
            gsonConverterFactory,
            rxJavaCallAdapterFactory,
            environmentProvider.apiHostBaseUrl + "/passenger/",
            PassengerRetrofitService::class.java
        )
    }

    @Provides
    fun providePassengerRepository(passengerRetrofitService: PassengerRetrofitService): PassengerRepository {
        return RetrofitPassengerRepository(passengerRetrofitService)
    }


    /**
     * Built like the passenger service but under /connect/v0/; both get the singleton OkHttpClient
     * and so share headers, timeouts and logging.
     */
    @Provides
    fun provideConnectService(
        client: OkHttpClient,
        gsonConverterFactory: GsonConverterFactory,
        rxJavaCallAdapterFactory: RxJava2CallAdapterFactory,
        environmentProvider: EnvironmentProvider
    ): ConnectRetrofitService {
        return createService(
            client,
            gsonConverterFactory,
            rxJavaCallAdapterFactory,
            environmentProvider.apiHostBaseUrl + "/connect/v0/",
            ConnectRetrofitService::class.java
        )
    }

    @Provides
    fun provideConnectRepository(connectRetrofitService: ConnectRetrofitService): ConnectApi {
        return ConnectApiClient(connectRetrofitService)
    }

    fun provideHttpClient(
        networkConfiguration: NetworkConfiguration,
        applicationVersionHelper: AppVersion,
        uuidRetriever: InstallationId,
        userAccountPersisterHelper: UserAccountPersisterHelper,
        buildTypeWrapper: FeatureToggle
    ): OkHttpClient {
        return buildClient(buildTypeWrapper, networkConfiguration, applicationVersionHelper, uuidRetriever, userAccountPersisterHelper)
    }

    // Same client as provideHttpClient, with the shared network interceptor added.
    @Provides
    @Singleton
    fun provideOkHttpClient(
        networkConfiguration: NetworkConfiguration,
        applicationVersionHelper: AppVersion,
        uuidRetriever: InstallationId,
        userAccountPersisterHelper: UserAccountPersisterHelper,
        buildTypeWrapper: FeatureToggle
    ): OkHttpClient {
        // As the only @Singleton binding, this one client, together with the header values
        // captured while building it, serves every service for the lifetime of the component.
        return buildClient(
            buildTypeWrapper,
            networkConfiguration,
            applicationVersionHelper,
            uuidRetriever,
            userAccountPersisterHelper,
            networkInterceptor
        )
    }

    /**
     * Application interceptors run in the order added: the auth interceptor sets its headers
     * first, so the logger after it sees the final request. All three timeouts are 30 seconds.
     */
    private fun buildClient(
        featureToggle: FeatureToggle,
        networkConfiguration: NetworkConfiguration,
        appVersion: AppVersion,
        installationId: InstallationId,
        userAccountPersisterHelper: UserAccountPersisterHelper,
        networkInterceptor: StethoInterceptor? = null,
    ): OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Full request/response logging only while the flag is on, basic logging otherwise.
        val logLevel =
            if (featureToggle.isEnabled()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC

        // At BODY the logger prints headers and bodies, including the headers set by
        // AuthHeadersInterceptor; BASIC prints only the request and response lines.
        httpLoggingInterceptor.level = logLevel
        // Language, user agent and installation id are evaluated once here and handed over as
        // values, so a Locale change after the client exists does not reach its requests; the
        // persister helper is passed as an object instead.
        val builder = OkHttpClient.Builder()
            .connectTimeout(CONNECTION_TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            .addInterceptor(
                AuthHeadersInterceptor(
                    networkConfiguration.organizationId,
                    currentLanguage,
                    buildUserAgent(networkConfiguration.userAgent, appVersion),
                    installationId.getInstallationId(),
                    userAccountPersisterHelper
                )
            )
            .addInterceptor(httpLoggingInterceptor)
        // A network interceptor runs for each request that goes on the wire, after the connection
        // is made, so it also sees redirects; nothing is added when the argument is null, which is
        // the default.
        networkInterceptor?.let { builder.addNetworkInterceptor(it) }
        return builder.build()
    }

    /**
     * Builds a new Retrofit instance on every call and returns a runtime proxy implementing
     * serviceClass; baseUrl throws IllegalArgumentException unless the URL ends in "/".
     */
    private fun <T> createService(client: OkHttpClient, gsonConverterFactory: GsonConverterFactory, rxJava2CallAdapterFactory: RxJava2CallAdapterFactory, baseUrl: String, serviceClass: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(gsonConverterFactory)
            .addCallAdapterFactory(rxJava2CallAdapterFactory)
            .build()
            .create(serviceClass)
    }

    /**
     * For example, userAgent "Foo" and version name "2.4.0" give "Foo Android v2.4.0".
     */
    private fun buildUserAgent(userAgent: String, appVersion: AppVersion): String {
        return "$userAgent Android v${appVersion.getVersionName()}"
    }

    /**
     * Language code of the default Locale, such as "en"; buildClient reads it once per client it
     * builds.
     */
    private val currentLanguage: String
        get() = Locale.getDefault().language

    companion object {

        /**
         * Kept in the companion, so every NetworkModule instance and every client built with it
         * share one StethoInterceptor.
         */
        private val networkInterceptor = StethoInterceptor()
        private const val CONNECTION_TIMEOUT_SECONDS = 30
        private const val TIMEOUT_SECONDS = 30
    }
}
