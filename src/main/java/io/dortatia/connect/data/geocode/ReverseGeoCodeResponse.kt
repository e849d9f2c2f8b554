/*
 * Reverse-geocode result that holds the matched places, which default to an empty list, plus the
 * optional error that ErrorDataModelWrapper requires.
 */
package io.dortatia.connect.data.geocode

import io.dortatia.connect.data.autocomplete.DetailedSuggestion
import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class ReverseGeoCodeResponse(
    override val error: ErrorDataModel? = null,
    var places: List<DetailedSuggestion> = listOf()
) : ErrorDataModelWrapper
