/*
 * Implements ConnectApi as a thin layer over the Retrofit service: each method forwards its
 * arguments, formatting coordinate pairs as "lat,lng" text, and every method except fetchUrl
 * attaches an ErrorCheckingConsumer with an empty lambda through doOnNext. Because doOnNext runs
 * on each response before downstream observers see it, that consumer acts ahead of the caller's
 * own handling, and if it throws, RxJava delivers the exception to the caller as onError instead
 * of the item.
 */
package app.network.api

import android.location.Location
import app.rx.consumer.ErrorCheckingConsumer
import com.google.gson.JsonObject
import io.dortatia.connect.data.autocomplete.DetailedSuggestionWrapper
import io.dortatia.connect.data.autocomplete.SuggestionListWrapper
import io.dortatia.connect.data.configuration.ConfigurationWrapper
import io.dortatia.connect.data.deprecation.Deprecation
import io.dortatia.connect.data.geocode.ReverseGeoCodeResponse
import io.dortatia.connect.data.links.LinkWrapper
import io.dortatia.connect.data.routes.RouteResults
import io.reactivex.Observable

/**
 * API client that wraps [ConnectRetrofitService] and passes the responses through an
 * [ErrorCheckingConsumer].
 */
class ConnectApiClient(private val connectRetrofitService: ConnectRetrofitService) : ConnectApi {

        /**
         * Returned as is, so responses from arbitrary URLs skip the error check.
         */
        override fun fetchUrl(url: String): Observable<JsonObject> {
                return connectRetrofitService.fetchUrl(url)
        }

        override fun getAutocompleteSuggestions(query: String, session: String): Observable<SuggestionListWrapper> {
                return connectRetrofitService.getAutocompleteSuggestions(query, session)
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getDeprecation(): Observable<Deprecation> {
                return connectRetrofitService.getDeprecation()
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getSuggestionDetails(provider: String, suggestionId: String, session: String): Observable<DetailedSuggestionWrapper> {
                return connectRetrofitService.getAutocompleteSuggestionDetails(provider, suggestionId, session)
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getLink(link: String): Observable<LinkWrapper> {
                return connectRetrofitService.getLink(link)
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getConfiguration(): Observable<ConfigurationWrapper> {
                return connectRetrofitService.getConfiguration()
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getRouteResults(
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
                selectedOptions: Map<String, Int>): Observable<RouteResults> {

                // Built with string templates, so 52.5 and 13.4 give "52.5,13.4"; a null
                // coordinate is printed as the text null, giving for example "null,null", and the
                // parameter is still sent.
                val from = "$fromLatitude,$fromLongitude"
                val to = "$toLatitude,$toLongitude"
                // Named arguments map originName and destinationName to from_name and to_name and
                // departureTime to at.
                return connectRetrofitService.getRouteResults(
                        from = from,
                        to = to,
                        fromAddress = fromAddress,
                        toAddress = toAddress,
                        fromName = originName,
                        toName = destinationName,
                        at = departureTime,
                        by = by,
                        selectedTariffs = selectedTariffs,
                        selectedOptions = selectedOptions).doOnNext(ErrorCheckingConsumer {})
        }

        override fun getSuggestionsNearby(query: String, currentLocation: Location, session: String): Observable<SuggestionListWrapper> {
                // Uses the default Double text of Location's fields, e.g. "48.1371,11.5754"; the
                // service sends around unencoded, so Retrofit percent-escapes the comma.
                val around = "${currentLocation.latitude},${currentLocation.longitude}"
                return connectRetrofitService.getAutocompleteSuggestionsBasedOnLocation(query, around, session)
                        .doOnNext(ErrorCheckingConsumer {})
        }

        override fun getReverseGeocode(lat: Double, lng: Double): Observable<ReverseGeoCodeResponse> {
                // point is declared encoded = true in the service, so this comma goes out as
                // written, unlike from, to and around.
                val point = "$lat,$lng"
                return connectRetrofitService.getReverseGeoCodedLocation(point)
                        .doOnNext(ErrorCheckingConsumer {})
        }
}
