package app.component

import android.app.Application
import android.content.res.Resources
import android.view.accessibility.AccessibilityManager
import android.view.inputmethod.InputMethodManager
import app.analytics.AnalyticsSender
import app.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.auth.repository.UserAccountRepository
import app.config.AppConfiguration
import app.config.EnvironmentProvider
import app.connect.session.ConnectSession
import app.errors.mapper.ErrorMapper
import app.location.CurrentLocationInteractor
import app.location.LocationSettingsManager
import app.mapfeature.route.RouteMapItemsHelper
import app.mainscreen.interactor.DefaultPlacesInteractor
import app.mainscreen.interactor.MainScreenInteractor
import app.mainscreen.interactor.UserFeedbackInteractor
import app.mainscreen.navigation.MainScreenRouter
import app.network.api.ConnectApi
import app.payments.braintree.CardTypeMapper
import app.payments.interactor.PaymentsInteractor
import app.search.presenter.CurrentLocationSource
import app.search.presenter.TripPlanningStore
import io.dortatia.connect.booking.interactor.BookingInteractor
import io.dortatia.connect.mainScreen.view.MainScreenActivity
import io.dortatia.connect.utils.app.StringProvider
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.dialog.DialogManager
import io.dortatia.connect.utils.common.Clock
import io.dortatia.connect.utils.common.PreferencesStore
import io.dortatia.connect.utils.common.TaskTimeFormatter

/**
 * Provision methods let code holding this component fetch main-screen dependencies directly;
 * inject fills the fields of MainScreenActivity.
 */
interface MainScreenComponent {

    fun inject(activity: MainScreenActivity)

    fun getBookingInteractor(): BookingInteractor
    /**
     * Despite its name, this returns the LocationSettingsManager that LocationModule builds, not
     * anything from MainScreenModule.
     */
    fun getMainScreenModule(): LocationSettingsManager
    fun getResources(): Resources
    fun getStringProvider(): StringProvider
    fun getInputMethodManager(): InputMethodManager
    fun getConnectSession(): ConnectSession
    /**
     * LocationModule receives this same DialogManager type under the parameter name dialogHelper.
     */
    fun getDialogHelper(): DialogManager
    fun getCardTypeMapper(): CardTypeMapper
    /**
     * Hands out the TaskTimeFormatter, which ActiveRideCardMapper uses to format pickup and
     * drop-off times.
     */
    fun getDateFormatter(): TaskTimeFormatter
    fun getAppConfig(): AppConfiguration
    fun getRouteMapItemsHelper(): RouteMapItemsHelper
    fun getFirebaseAnalyticsWrapper(): FirebaseAnalyticsWrapper
    fun getClock(): Clock
    fun getCurrentLocationSource(): CurrentLocationSource
    fun getConnectApi(): ConnectApi
    fun getPreferencesStore(): PreferencesStore
    fun getTripPlanningStore(): TripPlanningStore
    fun getDefaultPlacesInteractor(): DefaultPlacesInteractor
    fun getCurrentLocationInteractor(): CurrentLocationInteractor
    fun getErrorMapper(): ErrorMapper
    fun getPaymentsInteractor(): PaymentsInteractor
    fun getEnvironmentProvider(): EnvironmentProvider
    fun getMainScreenInteractor(): MainScreenInteractor
    fun getUserAccountRepository(): UserAccountRepository
    fun getAccessibilityManager(): AccessibilityManager
    fun getFeedbackInteractor(): UserFeedbackInteractor
    fun getMainScreenRouter(): MainScreenRouter
    fun getUrlFactory() : UrlFactory
    fun getApplication() : Application
    fun getAnalyticsSender(): AnalyticsSender

}
