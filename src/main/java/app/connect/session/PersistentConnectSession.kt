/*
 * Implements the session by fetching providers and configuration over the network on the IO
 * scheduler and persisting each emitted result through ObjectPersister under fixed keys. Every
 * getter then reads back from storage rather than from fields. Provider-scoped getters go through
 * the stored current provider. selectProvider or selectNativeProvider set it, choosing from the
 * enabled providers of the stored wrapper, so fetchLoginProviders must have emitted first. Payment
 * getters search the rideshare configuration's payment providers for the web type or the braintree
 * name. Accessibility options are merged across all regions with name duplicates dropped, and
 * saved options are filtered against that merged list.
 */
package app.connect.session

import android.location.Location
import app.core.common.config.AppConfiguration
import app.network.api.ConnectApi
import app.passenger.api.PassengerRepository
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.dortatia.connect.data.calls.TwilioAccessTokenWrapper
import io.dortatia.connect.data.configuration.ConfigurationWrapper
import io.dortatia.connect.data.configuration.ConnectConfiguration
import io.dortatia.connect.data.configuration.RideshareConfiguration
import io.dortatia.connect.data.configuration.providers.Provider
import io.dortatia.connect.data.configuration.providers.ProvidersWrapper
import io.dortatia.connect.data.configuration.providers.isExternalAuthProvider
import io.dortatia.connect.data.configuration.providers.isNativeProvider
import io.dortatia.connect.data.configuration.providers.isOAuthImplicitWebViewProvider
import io.dortatia.connect.data.configuration.providers.isOAuthProvider
import io.dortatia.connect.data.configuration.providers.isProviderEnabled
import io.dortatia.connect.data.payments.PaymentProvider
import io.dortatia.connect.data.payments.PaymentProviderProperties
import io.dortatia.connect.data.regions.BookableAccessibilityOption
import io.dortatia.connect.data.regions.Region
import io.dortatia.connect.data.regions.RegionsWrapper
import io.dortatia.connect.utils.anyMatch
import io.dortatia.connect.utils.app.UrlFactory
import io.dortatia.connect.utils.persistence.ObjectPersister
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton, so the in-memory loginState and pendingRedirect are shared by everything
 * injected from the same component.
 */
@Singleton
class PersistentConnectSession @Inject constructor(private val passengerApi: PassengerRepository, private val connectApi: ConnectApi,
                               private val persister: ObjectPersister, private val appConfiguration: AppConfiguration,
                               private val urlCreatorHelper: UrlFactory) : ConnectSession {

    /**
     * The fetch and save methods write under these keys and the load helpers read from the same
     * ones. Renaming a key leaves data stored under the old name unreadable.
     */
    companion object {
        private const val CONFIGURATION_KEY = "configuration_key"
        private const val SAVED_OPTIONS_KEY = "saved_options_key"
        private const val SAVED_OPTION_NAMES_KEY = "saved_option_names_key"
        private const val CURRENT_LOGIN_PROVIDER_KEY = "current_login_provider_key"
        private const val PROVIDERS_WRAPPER_KEY = "providers_wrapper_key"
    }

    /**
     * Held only in memory with an empty default, unlike the persisted data below.
     */
    override var loginState: String = ""

    override var pendingRedirect: String? = null

    /**
     * Nothing is stored until something subscribes. An error, or a stream that never emits, leaves
     * the previously stored wrapper in place.
     */
    override fun fetchLoginProviders(): Observable<ProvidersWrapper> =
            passengerApi.getProviders(urlCreatorHelper.getRedirectUri())
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        persister.saveObject(PROVIDERS_WRAPPER_KEY, it)
                    }

    override fun selectProvider(providerName: String) {
        // first throws NoSuchElementException when no enabled provider has this name. That
        // includes the case where no providers wrapper has been stored yet.
        val provider = getEnabledProviders().first { it.name == providerName }

        saveCurrentProvider(provider)
    }

    /**
     * Not persisted. getRegions reads regions from the stored configuration instead of from this
     * result.
     */
    override fun fetchRegionsForLocation(location: Location): Observable<RegionsWrapper> =
            passengerApi.getRegions(location)
                    .subscribeOn(Schedulers.io())

    /**
     * Unlike the other fetches, no subscribeOn is applied here.
     */
    override fun fetchTwilioAccessToken(): Observable<TwilioAccessTokenWrapper> =
            passengerApi.getTwilioAccessToken(listOf("incoming"), "fcm")

    /**
     * Every configuration-based getter depends on this having emitted at least once.
     */
    override fun fetchConfiguration(): Observable<ConfigurationWrapper> =
            connectApi.getConfiguration()
                    .subscribeOn(Schedulers.io())
                    .doOnNext {
                        persister.saveObject(CONFIGURATION_KEY, it)
                    }

    // Moves the saved options over to the storage by name.
    override fun saveSelectedOptions() {
        // Returns without touching storage when no options were saved. Otherwise only options
        // still offered by some region survive, and their names overwrite any names saved before.
        val savedBookableOptions = loadSavedOptions() ?: return
        saveOptionNames(savedBookableOptions.map { it.name })

        // Once the old key is removed, a second call finds nothing and returns early.
        persister.remove(SAVED_OPTIONS_KEY)
    }

    override fun saveOptionNames(options: List<String>) {
        persister.saveObject(SAVED_OPTION_NAMES_KEY, options)
    }

    override fun getIsSearchByTimeAllowed(): Boolean =
            loadConnectConfiguration()?.searchByTimeAllowed ?: false

    override fun isPreBookingEnabled(regionId: String): Boolean {
        val regions = getRegions()

        // Both a missing configuration and an unknown region id give false.
        return regions?.find { it.id == regionId }?.preBookingEnabled ?: false
    }


    override val providerJavascript: String?
        get() = loadCurrentProvider()?.properties?.javascript

    override fun getWebPaymentProviderName(): String? {
        return findWebPaymentProvider()?.name
    }

    override fun getRegions(): List<Region>? {
        return loadRideshareConfiguration()?.regions
    }

    override fun getDisclaimer(): String? =
        loadCurrentProvider()?.disclaimer

    override fun getRequiresInvitationCode(): Boolean = loadProvidersWrapper()?.registrationRequiresInvitationCode ?: false

    override fun getHasAccountManagement(): Boolean =
            isNativeProvider() || getSupportsAccountManagement()

    // Options of all regions, one per name.
    override fun getBookableAccessibilityOptions(): List<BookableAccessibilityOption> {
        val regions = getRegions() ?: return emptyList()
        val options = ArrayList<BookableAccessibilityOption>()

        for (region in regions)
            options.addAll(region.operatingParameters.bookableAccessibilityOptions)

        // distinctBy keeps the first option seen for each name, so region order decides which
        // instance wins. For example, regions A [x, y] and B [y2, z], where y and y2 share a name,
        // give [x, y, z].
        return options.distinctBy { it.name }
    }

    override fun getSavedOptionNames(): List<String>? {

        // A missing list gives null, while a stored empty list gives an empty result.
        val savedBookableOptionNames = persister.getList(SAVED_OPTION_NAMES_KEY, String::class.java) ?: return null

        val savedBookableOptions = ArrayList<String>()

        for (option in savedBookableOptionNames) {
            // The merged option list is rebuilt for every saved name. A name no region offers any
            // more is dropped, so saved [a, b] with only a offered gives [a].
            if (getBookableAccessibilityOptions().anyMatch { it.name == option })
                savedBookableOptions.add(option)
        }

        return savedBookableOptions
    }

    override fun selectNativeProvider() {
        // Throws NoSuchElementException when no enabled provider has type native.
        val provider = getEnabledProviders().first { it.type == "native" }

        saveCurrentProvider(provider)
    }

    override fun getSupportsAccountManagement(): Boolean =
            findWebPaymentProvider()?.properties?.let { it.availableLinks?.contains("account_management") } ?: false

    override fun getSupportsPaymentMethodsManagement(): Boolean =
            findWebPaymentProvider()?.properties?.let { it.availableLinks?.contains("payment_methods_management") } ?: false


    override fun getRedirectUri(): String? {
        return loadCurrentProvider()?.properties?.redirectUri
    }

    override fun isExternalAuthOnly(): Boolean =
            getEnabledProviders().size == 1 && getEnabledProviders().first().isExternalAuthProvider()

    /**
     * Public but not part of ConnectSession. getHasAccountManagement relies on it.
     */
    fun isNativeProvider(): Boolean {
        return loadCurrentProvider()?.isNativeProvider() ?: false
    }

    override fun getRegistrationUrl(): String? {
        return loadCurrentProvider()?.properties?.registrationUrl
    }

    override fun getPaymentWorkflowName(): RideshareConfiguration.PaymentWorkflowName? {
        return loadRideshareConfiguration()?.paymentWorkflowName
    }

    override val isFeatureEnabled: Boolean
        get() = appConfiguration.isLorvoNiaCodeEnabled

    override fun getLoginUrl(): String? {
        return loadCurrentProvider()?.properties?.loginUrl
    }

    override fun getDisplaysLegalDocuments(): Boolean =
        loadCurrentProvider()?.properties?.displaysPassengerLegalDocuments ?: false

    override fun getPaymentProviderProperties(): PaymentProviderProperties? {
        return findBraintreeProvider()?.properties
    }

    override fun getHasBraintreeProvider(): Boolean {
        return findBraintreeProvider() != null
    }

    override fun getHasPaymentMethods(): Boolean {
        return getHasBraintreeProvider() || getSupportsPaymentMethodsManagement()
    }

    override val hasBookableAccessibilityOptions: Boolean
        get() = getBookableAccessibilityOptions().isNotEmpty()

    override fun getEnabledProviders(): List<Provider> =
        filterEnabledProviders(loadProvidersWrapper())

    override fun getCurrentProviderName(): String {
        return loadCurrentProvider()?.name ?: ""
    }

    override fun isOAuthProvider(): Boolean {
        return loadCurrentProvider()?.isOAuthProvider() ?: false
    }

    override fun getSupportsPaypal(): Boolean =
        getPaymentProviderProperties()?.let { it.supportedPaymentMethods?.contains("paypal") } ?: false

    override fun isOAuthImplicitWebView(): Boolean =
        loadCurrentProvider()?.isOAuthImplicitWebViewProvider() ?: false

    override fun getSupportsPkce(): Boolean =
        loadCurrentProvider()?.properties?.supportsPkce ?: false

    private fun saveCurrentProvider(provider: Provider){
        persister.saveObject(CURRENT_LOGIN_PROVIDER_KEY, provider)
    }

    /**
     * Returns the last saved provider even if a later providers fetch no longer lists it as
     * enabled.
     */
    private fun loadCurrentProvider(): Provider? =
        persister.get(CURRENT_LOGIN_PROVIDER_KEY, Provider::class.java)

    private fun loadProvidersWrapper(): ProvidersWrapper? =
        persister.get(PROVIDERS_WRAPPER_KEY, ProvidersWrapper::class.java)

    private fun filterEnabledProviders(wrapper: ProvidersWrapper?): List<Provider> =
        wrapper?.providers?.filter { it.isProviderEnabled() } ?: emptyList()

    /**
     * If several web-type entries exist, the first one wins.
     */
    private fun findWebPaymentProvider(): PaymentProvider? =
        getPaymentProviders()
                ?.find { it.type == "web" }

    /**
     * Matches by name, whereas findWebPaymentProvider matches by type.
     */
    private fun findBraintreeProvider(): PaymentProvider? =
        getPaymentProviders()
                ?.find { it.name == "braintree" }

    private fun loadConfiguration(): ConfigurationWrapper? =
            persister.get(CONFIGURATION_KEY, ConfigurationWrapper::class.java)

    private fun loadRideshareConfiguration(): RideshareConfiguration? =
            loadConfiguration()?.rideshare

    private fun loadConnectConfiguration(): ConnectConfiguration? =
            loadConfiguration()?.connect

    private fun getPaymentProviders(): List<PaymentProvider>? {

        return loadRideshareConfiguration()?.paymentProviders
    }

    // Keeps only the saved options that a region still offers.
    private fun loadSavedOptions(): List<BookableAccessibilityOption>? {

        val savedOptions = persister.getList(SAVED_OPTIONS_KEY, BookableAccessibilityOption::class.java) ?: return null

        // Matches by equality of the whole option rather than by name, as getSavedOptionNames
        // does. The merged list is rebuilt for each saved option.
        val selectedOptions = savedOptions.filter { getBookableAccessibilityOptions().contains(it) }

        return selectedOptions
    }
}
