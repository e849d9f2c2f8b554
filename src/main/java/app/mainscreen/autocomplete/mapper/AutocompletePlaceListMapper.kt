/*
 * Turns a list of places into autocomplete row models, one per place and in the same order,
 * choosing title, subtitle and icon by the place's type. Names and addresses come from Suggestion
 * fields or a DetailedSuggestion's location, with an empty string for any other Place or a null
 * value. Fixed rows such as current location or set-from-map take their texts from string
 * resources.
 */
package app.mainscreen.autocomplete.mapper

import android.content.res.Resources
import io.dortatia.connect.data.autocomplete.BasePlaceListMapper
import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.autocomplete.Place
import io.dortatia.connect.data.autocomplete.PlaceType
import io.dortatia.connect.data.autocomplete.Suggestion
import io.dortatia.connect.freyung.R
import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel

class AutocompletePlaceListMapper(private val resources: Resources)
    : BasePlaceListMapper<List<AutocompleteModel>> {

    override fun mapDataModelToViewModel(dataModel: List<Place>): List<AutocompleteModel> {
        return dataModel.map { place ->

            val type = place.type

            // These defaults stay for any field a branch leaves unset; for example, SET_FROM_MAP
            // keeps an empty subtitle.
            var title = ""
            var subtitle = ""
            var icon = R.drawable.icon_autocomplete_default
            // True only for DetailedSuggestion places; passed through as the model's last
            // argument.
            val suggestion = place is DetailedSuggestion
            when (type) {

                PlaceType.NORMAL -> {
                    title = nameOf(place)
                    subtitle = addressOf(place)
                    place.types?.let {
                        // Only the first type entry is checked: types ["public_transport_stop",
                        // "bus_station"] get the station icon, while ["bus_station",
                        // "public_transport_stop"] keep the default icon, as do null or empty
                        // types.
                        if (it.isNotEmpty() && it.first() == "public_transport_stop") {
                            icon = R.drawable.icon_autocomplete_station
                        }
                    }
                }

                PlaceType.CURRENT_LOCATION -> {
                    title = resources.getString(R.string.current_location)
                    // The resolved place's name appears as the subtitle under the fixed
                    // current-location title.
                    subtitle = nameOf(place)
                    icon = R.drawable.icon_autocomplete_current_location
                }

                // The loading and no-permission rows share the current-location title and icon and
                // differ only in the subtitle text.
                PlaceType.CURRENT_LOCATION_LOADING -> {
                    title = resources.getString(R.string.current_location)
                    subtitle = resources.getString(R.string.checking_you_current_location)
                    icon = R.drawable.icon_autocomplete_current_location

                }

                PlaceType.CURRENT_LOCATION_NO_PERMISSION -> {
                    title = resources.getString(R.string.current_location)
                    subtitle = resources.getString(R.string.we_need_your_permission)
                    icon = R.drawable.icon_autocomplete_current_location
                }

                PlaceType.SET_FROM_MAP -> {
                    title = resources.getString(R.string.set_location_from_map)
                    icon = R.drawable.icon_autocomplete_from_map
                }

                PlaceType.HISTORY -> {
                    title = nameOf(place)
                    subtitle = addressOf(place)
                    icon = R.drawable.icon_autocomplete_history
                }
            }

            AutocompleteModel(title, subtitle, type, icon, suggestion)
        }
    }

    private fun nameOf(place: Place): String {
        // The trailing elvis covers a null name from either suggestion type, so the result is
        // always non-null.
        return when (place) {
            is Suggestion -> place.name
            is DetailedSuggestion -> place.location.name
            else -> ""
        } ?: ""
    }

    private fun addressOf(place: Place): String {
        // Resolves the address the same way nameOf resolves the name.
        return when (place) {
            is Suggestion -> place.address
            is DetailedSuggestion -> place.location.address
            else -> ""
        } ?: ""
    }
}
