/*
 * Contract for a source of the user's current location as a place, and of the default place list
 * shown before any search, plus refresh and teardown.
 */
package app.search.presenter

import io.reactivex.Observable
import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place

interface CurrentLocationSource {

    fun <V> observeCurrentLocation(mapper: BasePlaceMapper<V>): Observable<V>

    fun getCurrentLocation(): DetailedSuggestion

    fun observeDefaultPlaces(): Observable<List<Place>>

    fun refresh()

    fun onDestroy()
}
