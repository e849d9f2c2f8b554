/*
 * Declares the session contract that the login, booking and payment screens query. It has two
 * kinds of member: fetch calls that return Observables, and synchronous getters that answer from
 * the configuration and provider data last stored. The fetch calls have to emit before the getters
 * are useful, since the getters read the stored results. In the implementation shown, the getters
 * return false, null, an empty list or "" until then. Choosing a provider, by name or as the
 * native one, fixes which provider every provider-specific getter reads.
 */
package app.connect.session

import android.location.Location
import io.reactivex.Observable
import io.dortatia.connect.data.calls.TwilioAccessTokenWrapper
import io.dortatia.connect.data.configuration.ConfigurationWrapper
import io.dortatia.connect.data.configuration.RideshareConfiguration
import io.dortatia.connect.data.configuration.providers.Provider
import io.dortatia.connect.data.configuration.providers.ProvidersWrapper
import io.dortatia.connect.data.payments.PaymentProviderProperties
import io.dortatia.connect.data.regions.BookableAccessibilityOption
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.regions.RegionsWrapper

interface ConnectSession {
    fun fetchConfiguration(): Observable<ConfigurationWrapper>

    fun getSupportsPaypal(): Boolean

    fun getDisclaimer(): String?

    fun getRequiresInvitationCode(): Boolean

    val isFeatureEnabled: Boolean

    fun getEnabledProviders(): List<Provider>

    val hasBookableAccessibilityOptions: Boolean

    fun getCurrentProviderName(): String

    var pendingRedirect: String?

    fun getDisplaysLegalDocuments(): Boolean

    fun isOAuthImplicitWebView(): Boolean

    fun getSupportsAccountManagement(): Boolean

    fun getRedirectUri(): String?

    fun getRegistrationUrl(): String?

    fun isOAuthProvider(): Boolean

    fun isExternalAuthOnly(): Boolean

    var loginState: String

    val providerJavascript: String?

    fun getSupportsPkce(): Boolean

    /**
     * The regionId is matched against the ids of the regions in the stored configuration. An
     * unknown id gives false.
     */
    fun isPreBookingEnabled(regionId: String): Boolean

    fun getSavedOptionNames(): List<String>?

    fun getWebPaymentProviderName(): String?

    fun getRegions(): List<Region>?

    fun getPaymentWorkflowName(): RideshareConfiguration.PaymentWorkflowName?

    fun getIsSearchByTimeAllowed(): Boolean

    fun getBookableAccessibilityOptions(): List<BookableAccessibilityOption>

    fun getPaymentProviderProperties(): PaymentProviderProperties?

    fun getHasPaymentMethods(): Boolean

    fun getHasBraintreeProvider(): Boolean

    fun getHasAccountManagement(): Boolean

    fun fetchTwilioAccessToken(): Observable<TwilioAccessTokenWrapper>

    fun selectNativeProvider()

    fun getLoginUrl(): String?

    fun fetchRegionsForLocation(location: Location): Observable<RegionsWrapper>

    fun fetchLoginProviders(): Observable<ProvidersWrapper>

    /**
     * The name must belong to an enabled provider. The implementation shown throws
     * NoSuchElementException when it does not.
     */
    fun selectProvider(providerName: String)

    /**
     * Replaces whatever option names were stored before.
     */
    fun saveOptionNames(options: List<String>)

    /**
     * Converts previously stored option objects into stored names and then discards the objects.
     */
    fun saveSelectedOptions()

    fun getSupportsPaymentMethodsManagement(): Boolean
}
