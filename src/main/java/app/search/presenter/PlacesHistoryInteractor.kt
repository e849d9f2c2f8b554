/*
 * Contract for the stored list of recently chosen places and for notifications when that list
 * changes.
 */
package app.search.presenter

import io.reactivex.Observable
import io.dortatia.connect.data.autocomplete.Place

interface PlacesHistoryInteractor {

    fun addPlace(place: Place)

    fun getHistory(): List<Place>

    fun observeHistoryUpdates(): Observable<Unit>
}
