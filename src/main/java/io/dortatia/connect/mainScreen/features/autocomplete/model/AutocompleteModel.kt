/*
 * Holds the data for one autocomplete row: its two text lines, place type, icon resource and a
 * details flag.
 */
package io.dortatia.connect.mainScreen.features.autocomplete.model

import io.dortatia.connect.data.autocomplete.PlaceType

data class AutocompleteModel(
        val title: String,
        val subtitle: String,
        val type: PlaceType,
        val iconResource: Int,
        val hasDetails: Boolean,
)
