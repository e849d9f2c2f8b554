/*
 * Turns a place into display text: a Suggestion's name or a DetailedSuggestion's location name.
 * Null, any other place type, or a null name gives an empty string.
 */
package app.map.mapping

import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.Suggestion

class MapStringPlaceMapper : BasePlaceMapper<String> {
    /**
     * The elvis operator applies to the whole when, so a null name from either branch also ends as
     * an empty string.
     */
    override fun mapDataModelToViewModel(place: Place?) = when (place) {
        is Suggestion -> place.name
        is DetailedSuggestion -> place.location.name
        else -> null
    } ?: ""
}
