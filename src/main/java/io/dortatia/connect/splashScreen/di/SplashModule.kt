/*
 * Builds the splash presenter for one SplashScreenActivity. The module holds that activity, and
 * each provided SplashCallbacks is a new SplashPresenter built around it. The other constructor
 * arguments come from the component's dependencies and from the module's own GoogleApiAvailability
 * binding. Both provides methods are unscoped, so every injection point gets a fresh instance.
 */
package io.dortatia.connect.splashScreen.di

import android.app.Application
import android.content.res.Resources
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.connect.session.ConnectSession
import app.core.common.config.AppConfiguration
import app.core.common.config.EnvironmentProvider
import app.core.common.payments.interactor.PaymentsInteractor
import app.errors.mapper.ErrorMapper
import app.network.api.ConnectApi
import app.splash.SplashCallbacks
import app.splash.SplashPresenter
import com.google.android.gms.common.GoogleApiAvailability
import dagger.Module
import dagger.Provides
import io.dortatia.connect.splashScreen.view.SplashScreenActivity
import io.dortatia.connect.utils.app.IntentFactory
import io.dortatia.connect.utils.dialog.DialogManager

/**
 * One module per activity instance; the activity is passed to the presenter as its first argument.
 */
@Module
class SplashModule(private val activity: SplashScreenActivity) {

    /**
     * Wraps the library's shared instance, so the presenter receives it through injection.
     */
    @Provides
    fun provideGoogleApiAvailability(): GoogleApiAvailability = GoogleApiAvailability.getInstance()

    /**
     * The parameter list mirrors the SplashPresenter constructor in order; adding a presenter
     * dependency means adding it in both places.
     */
    @Provides
    fun provideSplashCallbacks(
        userAccountRepository: UserAccountRepository,
        connectSession: ConnectSession,
        userAccountPersisterHelper: UserAccountPersisterHelper,
        paymentsInteractor: PaymentsInteractor,
        errorMapper: ErrorMapper,
        dialogManager: DialogManager,
        resources: Resources,
        application: Application,
        connectApi: ConnectApi,
        environmentProvider: EnvironmentProvider,
        intentFactory: IntentFactory,
        googleApiAvailability: GoogleApiAvailability,
        appConfiguration: AppConfiguration
    ): SplashCallbacks = SplashPresenter(
        activity,
        userAccountRepository,
        connectSession,
        userAccountPersisterHelper,
        paymentsInteractor,
        errorMapper,
        dialogManager,
        resources,
        application,
        connectApi,
        environmentProvider,
        intentFactory,
        googleApiAvailability,
        appConfiguration
    )
}
