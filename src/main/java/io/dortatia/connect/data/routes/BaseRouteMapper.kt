package io.dortatia.connect.data.routes

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps a single route to a view model.
 */
interface BaseRouteMapper<V> : DataMapper<Route, V>
