package io.dortatia.connect.data.routes

/**
 * What the ticket picker shows: the region's tariffs, the current selection with seat counts, and
 * the categories that limit them.
 */
data class TariffsWrapper(
    val availableTariffs: List<Tariff>,
    val selectedTariffs: List<Tariff>,
    val tariffCategories: List<TariffCategory>
)
