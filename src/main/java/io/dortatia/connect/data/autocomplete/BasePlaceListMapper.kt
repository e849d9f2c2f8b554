package io.dortatia.connect.data.autocomplete

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps a list of places (suggestions, default places) to what a view shows.
 */
interface BasePlaceListMapper<V> : DataMapper<List<Place>, V>
