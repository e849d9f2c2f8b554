package io.dortatia.connect.data.autocomplete

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps one place (null when none is set) to what a view shows.
 */
interface BasePlaceMapper<V> : DataMapper<Place?, V>
