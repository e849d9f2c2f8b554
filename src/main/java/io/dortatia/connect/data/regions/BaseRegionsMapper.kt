package io.dortatia.connect.data.regions

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps the regions covering a location to a view model.
 */
interface BaseRegionsMapper<V> : DataMapper<List<Region>, V>
