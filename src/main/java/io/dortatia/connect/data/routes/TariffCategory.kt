package io.dortatia.connect.data.routes

/**
 * Seat limits shared by all tariffs with this category id. A category fixed at exactly one
 * passenger is shown as a check row, any other as a counter.
 */
data class TariffCategory(
    val id: String = "",
    val minimumPassengers: Int = 0,
    val maximumPassengers: Int = 0
)
