package io.dortatia.connect.data.regions

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper
import io.dortatia.connect.data.routes.Tariff
import io.dortatia.connect.data.routes.TariffCategory

/**
 * Every field has a default. A region without an area is skipped on the map, and one without
 * operating periods counts as not running.
 */
data class Region(
    override val error: ErrorDataModel? = null,
    val id: String = "",
    val brandName: String = "",
    val preBookingEnabled: Boolean = false,
    val operatingParameters: OperatingParameters = OperatingParameters(),
    val tariffs: List<Tariff> = emptyList(),
    val tariffCategories: List<TariffCategory> = emptyList(),
    val upcomingOperatingPeriods: List<UpcomingOperatingPeriod> = emptyList(),
    val area: Area? = null
) : ErrorDataModelWrapper
