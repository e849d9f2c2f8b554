/*
 * Supplies location services tied to the activity given at construction. It provides the system
 * LocationManager, a ReactiveLocationProvider, and a LocationSettingsManager that combines them
 * with permissions, preferences, dialogs and analytics. The activity reference lives as long as
 * the graph that holds this module.
 */
package app.location.di

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.location.LocationManager
import app.component.MainScreenScope
import app.core.common.analytics.AnalyticsSender
import app.location.CurrentLocationInteractor
import app.location.CurrentLocationInteractorImpl
import app.location.LocationSettingsManager
import dagger.Module
import dagger.Provides
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import io.dortatia.connect.utils.dialog.DialogManager

@Module
class LocationModule(private val activity: Activity) {

    /**
     * The cast to LocationManager throws if the system service comes back null or of another type.
     */
    @Provides fun getLocationManager() = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Scoped, so permission and settings flows run through a single manager per main screen; the
     * activity goes in from the module field, not from the graph.
     */
    @Provides @MainScreenScope fun providePresenter(
        locationManager: LocationManager,
        reactiveLocationProvider: ReactiveLocationProvider,
        rxPermissions: com.tbruyelle.rxpermissions2.RxPermissions,
        sharedPreferences: SharedPreferences,
        dialogHelper: DialogManager,
        analyticsSender: AnalyticsSender
    ) = LocationSettingsManager(locationManager, reactiveLocationProvider, rxPermissions, sharedPreferences, activity, dialogHelper, analyticsSender)

    /**
     * Unscoped, so each request builds a new provider on the activity.
     */
    @Provides fun provideReactiveLocationProvider(): ReactiveLocationProvider = ReactiveLocationProvider(activity)

    @Provides @MainScreenScope fun provideCurrentLocationInteractor(currentLocationInteractor: CurrentLocationInteractorImpl): CurrentLocationInteractor = currentLocationInteractor
}
