package io.dortatia.connect.data.ride.quariRix

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps the upcoming rides to a view model.
 */
interface BaseQuariRixMapper<V> : DataMapper<List<UpcomingRideWrapper>, V>
