/*
 * Turns a place into a map location model: only a DetailedSuggestion gives one, at its location
 * with the fixed value 15f. Any other place, or null, gives null.
 */
package app.map.mapping

import io.dortatia.connect.data.autocomplete.BasePlaceMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.toLatLng
import io.dortatia.connect.mainScreen.features.mapFeature.model.MapLocationModel

class MapLocationPlaceMapper : BasePlaceMapper<MapLocationModel?> {
    override fun mapDataModelToViewModel(place: Place?): MapLocationModel? {
        return if (place is DetailedSuggestion) MapLocationModel(place.location.toLatLng(), 15f) else null
    }
}
