/*
 * Models a place suggestion that has been resolved to a Location. Every property has a default, so
 * an empty instance can be built.
 */
package io.dortatia.connect.data.autocomplete

import io.dortatia.connect.data.Location

data class DetailedSuggestion(override val id: String = "",
                              override val provider: String = "",
                              override val types: List<String> = emptyList(),
                              override var type: PlaceType = PlaceType.NORMAL,
                              val location: Location = Location()): Place
