package app.core.common.config

import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable

/**
 * Remote feature flags and contact details. Values are read on every access, so they follow the
 * latest activated remote configuration.
 */
interface AppConfiguration {

    /** Emits Unit once the latest values are activated, or earlier values can be used. */
    fun fetchRemoteConfig(): Observable<Unit>

    val defaultMapZoom: Float?
    val defaultMapLocation: LatLng?
    val supportedContentPageUrls: List<String>

    val contactHotlineNumber: String
    val contactHotlineWorkingTimes: String
    val contactHotlineWorkingTimesLink: String
    val contactFacebookDisplayName: String
    val contactFacebookLink: String
    val contactTwitterDisplayName: String
    val contactTwitterLink: String
    val contactInstagramDisplayName: String
    val contactInstagramLink: String
    val contactEmail: String
    val contactWebsite: String

    val isFacebookAvailable: Boolean
    val isTwitterAvailable: Boolean
    val isInstagramAvailable: Boolean
    val isEmailAvailable: Boolean
    val isWebsiteAvailable: Boolean
    val isContactHotlineAvailable: Boolean
    val isContactHotlineWorkingTimesTextAvailable: Boolean
    val isContactHotlineWorkingTimesLinkAvailable: Boolean

    /** Days after a ride during which feedback may still be asked for. */
    val userFeedbackDisplayTimeSpan: Int
    val isUserFeedbackEnabled: Boolean

    val isLoginDisabled: Boolean
    val shouldSkipLogin: Boolean

    val isSideMenuRateAppEnabled: Boolean
    val isSideMenuTicketsEnabled: Boolean
    val isSideMenuContactEnabled: Boolean
    val isSideMenuAboutUsEnabled: Boolean
    val isSideMenuServiceDisruptionsEnabled: Boolean
    val isSideMenuQuestionsEnabled: Boolean
    val isSideMenuAccessibilityEnabled: Boolean
    val isSideMenuPaymentMethodsEnabled: Boolean

    val isSearchByTimeEnabled: Boolean
    val isLorvoNiaCodeEnabled: Boolean
}
