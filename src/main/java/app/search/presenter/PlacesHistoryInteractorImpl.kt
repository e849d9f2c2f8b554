/*
 * Keeps recently chosen places in persistent storage under one key, newest first and capped at 20,
 * and signals each change through a subject. addPlace retypes an accepted place as HISTORY, drops
 * stored entries with the same id, prepends it, trims the list, saves it, then emits.
 */
package app.search.presenter

import io.reactivex.Observable
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.utils.persistence.ObjectPersister
import javax.inject.Inject

class PlacesHistoryInteractorImpl @Inject constructor(private val persister: ObjectPersister) : PlacesHistoryInteractor {

    /**
     * As a BehaviorSubject, it fires at once for a subscriber that arrives after any earlier
     * addPlace.
     */
    private val historyUpdatesSubject = io.reactivex.subjects.BehaviorSubject.create<Unit>()

    override fun addPlace(place: Place) {
        // Places of any other type, such as current location or set-from-map, are ignored without
        // error.
        if (place.type == PlaceType.NORMAL || place.type == PlaceType.HISTORY) {
            // Mutates the caller's object.
            place.type = PlaceType.HISTORY
            val places: MutableList<Place> = ArrayList(getHistory())

            // drop earlier entries with the same id before putting the place on top
            val iter: MutableIterator<Place> = places.iterator()
            val removeMe: MutableList<Place> = mutableListOf()
            while (iter.hasNext()) {
                val nextPlace = iter.next()
                if (nextPlace.id == place.id) removeMe.add(nextPlace)
            }
            places.removeAll(removeMe)

            places.add(0, place)
            // Only one place is added after deduplication, so dropping one keeps at most 20. For
            // example, 20 stored plus a new id gives 21, and the oldest is removed.
            if (places.size > 20) {
                places.removeAt(places.lastIndex)
            }
            persister.save(PLACE_HISTORY_LIST, places)
            historyUpdatesSubject.onNext(Unit)
        }
    }

    /**
     * A missing list gives empty; entries are read back as DetailedSuggestion.
     */
    override fun getHistory() = persister.getList(PLACE_HISTORY_LIST, DetailedSuggestion::class.java) ?: emptyList()

    override fun observeHistoryUpdates(): Observable<Unit> = historyUpdatesSubject.hide()

    companion object {
        private const val PLACE_HISTORY_LIST = "place_history_key"
    }
}
