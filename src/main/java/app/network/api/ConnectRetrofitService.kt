/*
 * Retrofit declarations of the backend GET endpoints, each returning an RxJava Observable of the
 * parsed response body, with fetchUrl keeping a raw Gson JsonObject. Relative paths resolve
 * against the base URL of whichever Retrofit instance creates the service. ConnectApiClient is the
 * caller, building the coordinate strings these methods take.
 */
package app.network.api

import com.google.gson.JsonObject
import io.dortatia.connect.data.autocomplete.DetailedSuggestionWrapper
import io.dortatia.connect.data.autocomplete.SuggestionListWrapper
import io.dortatia.connect.data.configuration.ConfigurationWrapper
import io.dortatia.connect.data.deprecation.Deprecation
import io.dortatia.connect.data.geocode.ReverseGeoCodeResponse
import io.dortatia.connect.data.links.LinkWrapper
import io.dortatia.connect.data.routes.RouteResults
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The API definition interface.
 */
interface ConnectRetrofitService {

    @GET
    fun fetchUrl(@Url url: String): Observable<JsonObject>

    /**
     * query is marked encoded, so its text is sent as given; callers must escape characters such
     * as & or spaces themselves, or they alter the query string.
     */
    @GET("autocomplete/suggestions")
    fun getAutocompleteSuggestions(
            @Query("query", encoded = true) q: String,
            @Query("session") session: String
    ): Observable<SuggestionListWrapper>

    @GET("deprecation_notice")
    fun getDeprecation(): Observable<Deprecation>

    /**
     * Path values are percent-encoded, so a slash in provider or id stays inside its segment.
     */
    @GET("autocomplete/details/{provider}/{id}")
    fun getAutocompleteSuggestionDetails(
            @Path("provider") provider: String,
            @Path("id") id: String,
            @Query("session") session: String
    ): Observable<DetailedSuggestionWrapper>

    @GET("links/{link}")
    fun getLink(@Path("link") link: String): Observable<LinkWrapper>

    @GET("configuration")
    fun getConfiguration(): Observable<ConfigurationWrapper>

    @GET("geocode")
    fun getReverseGeoCodedLocation(@Query("point", encoded = true) point: String): Observable<ReverseGeoCodeResponse>

    @GET("routes")
    fun getRouteResults(
            @Query("from") from: String,
            @Query("to") to: String,
            @Query("from_address") fromAddress: String?,
            @Query("to_address") toAddress: String?,
            @Query("from_name") fromName: String?,
            @Query("to_name") toName: String?,
            @Query("at") at: String?,
            @Query("by") by: String,
            @QueryMap selectedTariffs: Map<String, Int>,
            @QueryMap selectedOptions: Map<String, Int>
    ): Observable<RouteResults>

    /**
     * Same endpoint as getAutocompleteSuggestions, with an extra around parameter built from the
     * device location.
     */
    @GET("autocomplete/suggestions")
    fun getAutocompleteSuggestionsBasedOnLocation(
            @Query("query", encoded = true) q: String,
            @Query("around") around: String,
            @Query("session") session: String
    ): Observable<SuggestionListWrapper>
}
