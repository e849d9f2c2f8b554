/*
 * Declares the app's backend calls as RxJava Observables of typed results, hiding the Retrofit
 * interface behind it. ConnectApiClient implements it by delegating to ConnectRetrofitService,
 * running most responses through an ErrorCheckingConsumer. Coordinates arrive here as separate
 * numbers or an android Location and are joined into comma separated text by the client.
 */
package app.network.api

import android.location.Location
import com.google.gson.JsonObject
import io.dortatia.connect.data.autocomplete.DetailedSuggestionWrapper
import io.dortatia.connect.data.autocomplete.SuggestionListWrapper
import io.dortatia.connect.data.configuration.ConfigurationWrapper
import io.dortatia.connect.data.deprecation.Deprecation
import io.dortatia.connect.data.geocode.ReverseGeoCodeResponse
import io.dortatia.connect.data.links.LinkWrapper
import io.dortatia.connect.data.routes.RouteResults
import io.reactivex.Observable

interface ConnectApi {

    /**
     * Takes a full URL rather than a path, and the client returns it without the error check the
     * other calls get.
     */
    fun fetchUrl(url: String): Observable<JsonObject>

    fun getAutocompleteSuggestions(query: String, session: String): Observable<SuggestionListWrapper>

    fun getDeprecation(): Observable<Deprecation>

    fun getSuggestionDetails(provider: String, suggestionId: String, session: String): Observable<DetailedSuggestionWrapper>

    fun getLink(link: String): Observable<LinkWrapper>

    fun getConfiguration(): Observable<ConfigurationWrapper>

    /**
     * Each entry of selectedTariffs and selectedOptions is sent as its own query parameter.
     */
    fun getRouteResults(
            fromLatitude: Double?,
            fromLongitude: Double?,
            toLatitude: Double?,
            toLongitude: Double?,
            fromAddress: String?,
            toAddress: String?,
            originName: String?,
            destinationName: String?,
            departureTime: String?,
            by: String,
            selectedTariffs: Map<String, Int>,
            selectedOptions: Map<String, Int>): Observable<RouteResults>

    fun getSuggestionsNearby(
            query: String,
            currentLocation: Location,
            session: String): Observable<SuggestionListWrapper>

    fun getReverseGeocode(lat: Double, lng: Double): Observable<ReverseGeoCodeResponse>
}
