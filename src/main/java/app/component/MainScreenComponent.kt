/*
 * Declares the Dagger graph for the main screen activity, built on the app-wide AppComponent and
 * six modules. Dagger generates an implementation in which inject fills the activity's fields and
 * each provision method exposes one binding to components that depend on this one. Bindings come
 * from AppComponent's own provision methods or from the listed modules. A binding this interface
 * does not list stays out of reach of dependent components. MainScreenModule and LocationModule
 * have constructor arguments, so the generated builder must receive those instances before build.
 */
package app.component

import android.app.Application
import android.content.SharedPreferences
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import app.core.common.analytics.AnalyticsSender
import app.core.common.analytics.controller.AnalyticsController
import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.auth.repository.UserAccountRepository
import app.auth.storage.UserAccountPersisterHelper
import app.core.common.config.AppConfiguration
import app.core.common.config.EnvironmentProvider
import app.core.common.voicecall.device.MicrophonePermissionsHandler
import app.core.common.voicecall.interactor.VoiceCallInteractor
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.location.CurrentLocationInteractor
import app.location.LocationSettingsManager
import app.location.di.LocationModule
import app.mapfeature.route.RouteMapItemsHelper
import app.mainscreen.navigation.MainScreenRouter
import app.network.api.ConnectApi
import app.passenger.api.PassengerRepository
import app.payments.braintree.addscreen.di.AddPaymentScreenModule
import app.core.common.payments.interactor.PaymentsInteractor
import app.search.presenter.CurrentLocationSource
import app.search.presenter.PlacesHistoryInteractor
import app.search.presenter.RideFeedbackStore
import app.search.presenter.TripPlanningStore
import com.tbruyelle.rxpermissions2.RxPermissions
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.base.di.PermissionsModule
import io.dortatia.connect.base.di.RxPermissionsModule
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.utils.MainScreenLifecycleWrapper
import io.dortatia.connect.utils.app.LeakCanaryPrefs
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.persistence.ObjectPersister
import io.dortatia.connect.utils.time.Clock
import io.dortatia.connect.utils.time.TaskTimeFormatter
import io.dortatia.connect.utils.time.TimeInteractor

/**
 * Graph of MainScreenActivity. Feature components (planner, map, results, ...) depend on it and can
 * use only the provision methods below; the router and the trip planning store are MainScreenScope,
 * so every feature shares one instance. inject fills the fields of MainScreenActivity.
 */
@MainScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [MainScreenModule::class, LocationModule::class, AddPaymentScreenModule::class,
        HelpCenterLauncherFactory::class, RxPermissionsModule::class, PermissionsModule::class]
)
interface MainScreenComponent {

    fun inject(activity: MainScreenActivity)

    fun getBookingInteractor(): BookingInteractor
    /**
     * Returns the MainScreenScope LocationSettingsManager built in LocationModule, so every caller
     * shares the instance that holds this activity.
     */
    fun getMainScreenModule(): LocationSettingsManager
    fun getResources(): Resources
    fun getInputMethodManager(): InputMethodManager
    fun getConnectSession(): ConnectSession
    fun getDialogHelper(): DialogManager
    fun getDateFormatter(): TaskTimeFormatter
    fun getAppConfig(): AppConfiguration
    fun getRouteMapItemsHelper(): RouteMapItemsHelper
    fun getFirebaseAnalyticsWrapper(): FirebaseAnalyticsWrapper
    fun getClock(): Clock
    /**
     * Resolved through MainScreenModule to the scoped CurrentLocationSourceImpl.
     */
    fun getCurrentLocationSource(): CurrentLocationSource
    fun getConnectApi(): ConnectApi
    fun getPreferencesStore(): LeakCanaryPrefs
    /**
     * Resolved through MainScreenModule to the scoped RouteSearchPresenter, so every dependent
     * component reads and writes the same store.
     */
    fun getTripPlanningStore(): TripPlanningStore
    /**
     * Resolved through LocationModule to one scoped CurrentLocationInteractorImpl per component.
     */
    fun getCurrentLocationInteractor(): CurrentLocationInteractor
    fun getErrorMapper(): ErrorMapper
    fun getPaymentsInteractor(): PaymentsInteractor
    fun getEnvironmentProvider(): EnvironmentProvider
    fun getUserAccountRepository(): UserAccountRepository
    fun getAccessibilityManager(): AccessibilityManager
    /**
     * Resolved through MainScreenModule to one scoped RideFeedbackStoreImpl.
     */
    fun getFeedbackInteractor(): RideFeedbackStore
    /**
     * Backed by the class app.mainscreen.navigation.MainScreenPresenter, which MainScreenModule
     * binds as the router under MainScreenScope.
     */
    fun getMainScreenRouter(): MainScreenRouter
    fun getUrlFactory() : UrlFactory
    fun getApplication() : Application
    fun getAnalyticsSender(): AnalyticsSender
    fun getTimeInteractor(): TimeInteractor
    fun getPassengerRepository(): PassengerRepository
    fun getUserAccountPersisterHelper(): UserAccountPersisterHelper
    fun getObjectPersister(): ObjectPersister
    fun getSharedPreferences(): SharedPreferences
    fun getAnalyticsController(): AnalyticsController
    fun getVoiceCallInteractor(): VoiceCallInteractor
    fun getMicrophonePermissionsHandler(): MicrophonePermissionsHandler
    /**
     * LocationModule also consumes this binding when it builds LocationSettingsManager.
     */
    fun getRxPermissions(): RxPermissions
    /**
     * Resolved through MainScreenModule to the scoped PlacesHistoryInteractorImpl.
     */
    fun getPlacesHistoryInteractor(): PlacesHistoryInteractor
    fun getMainScreenLifecycleWrapper(): MainScreenLifecycleWrapper

}
