/*
 * Implements AppConfiguration on top of Firebase Remote Config: fetchRemoteConfig fetches and
 * activates values, and every property reads the currently active value on each access rather than
 * caching it. Text and number values go through getString and getLong, which treat an empty string
 * or zero as unset, report it to analytics and fall back to a default. Availability flags combine
 * a boolean switch with a check that the matching contact text is non-empty. The map location and
 * zoom are both parsed from one comma-separated value.
 */
package app.config.firebase

import app.core.common.analytics.firebase.wrapper.FirebaseAnalyticsWrapper
import app.core.common.config.AppConfiguration
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Observable

class FirebaseFeatureConfig(
    private val remoteConfig: FirebaseRemoteConfig,
    private val analyticsWrapper: FirebaseAnalyticsWrapper
) : AppConfiguration {

    /**
     * Emits Unit once the fetch-and-activate task succeeds. On failure it still emits when values
     * from an earlier fetch exist, and signals an error only when no earlier fetch is recorded.
     */
    override fun fetchRemoteConfig(): Observable<Unit> {
        return Observable.create<Unit> { emitter ->
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    if (emitter.isDisposed) return@addOnCompleteListener

                    if (task.isSuccessful) {
                        emitter.onNext(Unit)
                    } else {
                        // A failed fetch is tolerated when previously fetched values exist,
                        // because the properties can keep reading those; without them the caller
                        // receives the error.
                        if (hasNotBeenFetchedBefore) {
                            val exception =
                                Exception("Failed to fetch Firebase Remote Config values")
                            emitter.onError(exception)
                        } else {
                            emitter.onNext(Unit)
                        }
                    }
                }
        }
    }

    private val hasNotBeenFetchedBefore: Boolean
        get() {
            val lastFetchTimeMillis = remoteConfig
                .info
                .fetchTimeMillis

            // A fetch time of -1 is treated here as no previous fetch.
            return lastFetchTimeMillis == -1L
        }

    override val defaultMapZoom: Float?
        get() {
            // Zoom is the third comma-separated part: for "48.1,11.5,12" it returns 12.0f. It is
            // null when the value has fewer than three parts.
            return parseMapLocation()?.get(2)?.toFloat()
        }

    /**
     * Latitude and longitude are the first two parts of the same value, so "48.1,11.5,12" becomes
     * LatLng(48.1, 11.5). Any parts after the third are ignored.
     */
    override val defaultMapLocation: LatLng?
        get() {
            val mapLatitudeLongitude = parseMapLocation()

            if (mapLatitudeLongitude != null) {
                val latitude = mapLatitudeLongitude[0].toDouble()
                val longitude = mapLatitudeLongitude[1].toDouble()
                return LatLng(latitude, longitude)
            }

            return null
        }

    /**
     * Reads Remote Config directly rather than through getString, so an unset key is not logged
     * here.
     */
    override val supportedContentPageUrls: List<String>
        get() {
            val urls = remoteConfig.getString("supportedContentPageUrls")
            return urls.split(",")
        }

    override val contactHotlineNumber: String
        get() = getString("contactHotlineNumber")

    override val contactHotlineWorkingTimesLink: String
        get() = getString("contactHotlineWorkingTimesLink")

    override val contactFacebookDisplayName: String
        get() = getString("contactFacebookDisplayName")

    override val contactFacebookLink: String
        get() = getString("contactFacebookLink")

    override val contactTwitterDisplayName: String
        get() = getString("contactTwitterDisplayName")

    override val contactTwitterLink: String
        get() = getString("contactTwitterLink")

    override val contactInstagramDisplayName: String
        get() = getString("contactInstagramDisplayName")

    override val contactInstagramLink: String
        get() = getString("contactInstagramLink")

    override val contactEmail: String
        get() = getString("contactEmail")

    override val contactWebsite: String
        get() = getString("contactWebsite")

    override val contactHotlineWorkingTimes: String
        get() = getString("contactHotlineWorkingTimes")

    /**
     * A remote value of zero or an unset key falls back to 2 and is logged. Other values are
     * narrowed from Long to Int.
     */
    override val userFeedbackDisplayTimeSpan: Int
        get() = getLong(
            "userFeedbackDisplayTimespan",
            2L
        ).toInt()

    override val isLoginDisabled: Boolean
        get() = remoteConfig.getBoolean("isLoginDisabled")

    /**
     * Available only when the remote switch is on and both the display name and the link are
     * non-empty. When the switch is on, each unset text also logs an exception through getString
     * on every access.
     */
    override val isFacebookAvailable: Boolean
        get() = remoteConfig.getBoolean("isFacebookEnabled") &&
            contactFacebookDisplayName.isNotEmpty() &&
            contactFacebookLink.isNotEmpty()

    override val isTwitterAvailable: Boolean
        get() = remoteConfig.getBoolean("isTwitterEnabled") &&
            contactTwitterDisplayName.isNotEmpty() &&
            contactTwitterLink.isNotEmpty()

    override val isInstagramAvailable: Boolean
        get() = remoteConfig.getBoolean("isInstagramEnabled") &&
            contactInstagramDisplayName.isNotEmpty() &&
            contactInstagramLink.isNotEmpty()

    override val isEmailAvailable: Boolean
        get() = remoteConfig.getBoolean("isEmailEnabled") &&
            contactEmail.isNotEmpty()

    override val isWebsiteAvailable: Boolean
        get() = remoteConfig.getBoolean("isWebsiteEnabled") &&
            contactWebsite.isNotEmpty()

    override val isContactHotlineWorkingTimesTextAvailable: Boolean
        get() = remoteConfig.getBoolean("isContactHotlineWorkingTimesTextEnabled") &&
            contactHotlineWorkingTimes.isNotEmpty()

    override val isContactHotlineWorkingTimesLinkAvailable: Boolean
        get() = remoteConfig.getBoolean("isContactHotlineWorkingTimesLinkEnabled") &&
            contactHotlineWorkingTimesLink.isNotEmpty()

    override val isContactHotlineAvailable: Boolean
        get() = remoteConfig.getBoolean("isContactHotlineEnabled") &&
            contactHotlineNumber.isNotEmpty()

    override val isUserFeedbackEnabled: Boolean
        get() = remoteConfig.getBoolean("isUserFeedbackEnabled")

    override val isSideMenuRateAppEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuRateAppEnabled")

    override val isSideMenuTicketsEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuTicketsEnabled")

    override val isSideMenuContactEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuContactEnabled")

    override val isSideMenuAboutUsEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuAboutUsEnabled")

    override val isSideMenuServiceDisruptionsEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuServiceDisruptionsEnabled")

    override val isSideMenuQuestionsEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuQuestionsEnabled")

    override val isSideMenuAccessibilityEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuAccessibilityEnabled")

    override val isSideMenuPaymentMethodsEnabled: Boolean
        get() = remoteConfig.getBoolean("isSideMenuPaymentMethodsEnabled")

    override val isSearchByTimeEnabled: Boolean
        get() = remoteConfig.getBoolean("isSearchByTimeEnabled")

    override val isLorvoNiaCodeEnabled: Boolean
        get() = remoteConfig.getBoolean("isLorvoNiaCodeEnabled")

    /**
     * Not an override, so it can be read only through this concrete class, not through
     * AppConfiguration.
     */
    val isAnalyticsEnabledByDefault: Boolean
        get() = remoteConfig.getBoolean("isAnalyticsEnabledByDefault")

    override val shouldSkipLogin: Boolean
        get() = remoteConfig.getBoolean("shouldSkipLogin")

    /**
     * Splits defaultMapLocation on commas and returns the parts only when there are at least
     * three; otherwise it logs a RuntimeException and returns null, so both map properties become
     * null. An unset key gives one empty part and is logged twice, once by getString and once
     * here.
     */
    private fun parseMapLocation(): List<String>? {
        val mapLocation = getString("defaultMapLocation")

        val mapLocationParts = mapLocation.split(",")

        return if (mapLocationParts.size >= 3) {
            mapLocationParts
        } else {
            analyticsWrapper.logException(
                RuntimeException(
                    "Firebase key defaultMapLocation is not properly setup in the remote configuration"
                )
            )
            null
        }
    }

    /**
     * Reads String value from remote config.
     * Returns defaultValue if nothing has been read.
     */
    private fun getString(key: String, defaultValue: String = ""): String {
        // Throwing inside the try sends an empty value into the same catch that handles failures
        // from Remote Config. Both cases are logged and answered with defaultValue.
        return try {
            remoteConfig.getString(key).takeIf { it.isNotEmpty() }
                ?: throw RuntimeException("Firebase key $key is not setup in the remote configuration")
        } catch (throwable: Throwable) {
            analyticsWrapper.logException(throwable)
            defaultValue
        }
    }

    /**
     * Same pattern as getString, but zero counts as unset, which is what Remote Config returns for
     * a missing numeric key. A remote value of 0 therefore also yields defaultValue.
     */
    private fun getLong(key: String, defaultValue: Long): Long {
        return try {
            remoteConfig.getLong(key).takeIf { it != 0L }
                ?: throw RuntimeException("Firebase key $key is not setup in the remote configuration")
        } catch (throwable: Throwable) {
            analyticsWrapper.logException(throwable)
            defaultValue
        }
    }
}
