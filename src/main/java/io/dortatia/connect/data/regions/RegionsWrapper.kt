package io.dortatia.connect.data.regions

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

/**
 * The regions covering a location; an empty list when none does.
 */
data class RegionsWrapper(
    override val error: ErrorDataModel? = null,
    val regions: List<Region> = emptyList()
) : ErrorDataModelWrapper
