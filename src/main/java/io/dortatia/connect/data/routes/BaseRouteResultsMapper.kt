package io.dortatia.connect.data.routes

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps a route search response to the view model a results consumer needs.
 */
interface BaseRouteResultsMapper<V> : DataMapper<RouteResults, V>
