package io.dortatia.connect.data.ride

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps the booked ride to a view model.
 */
interface BaseBookedRideMapper<V> : DataMapper<BookedRide, V>
