package io.dortatia.connect.data.routes

import io.dortatia.connect.base.mapper.DataMapper

/**
 * Maps the available, selected and category tariffs to a view model.
 */
interface BaseTicketMapper<V> : DataMapper<TariffsWrapper, V>
