package io.dortatia.connect.data.ride.quariRix

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

/**
 * The user's upcoming rides, including the cancelled, rejected and failed ones the request asked
 * for.
 */
data class QuariRixWrapper(
    override val error: ErrorDataModel? = null,
    val quariRix: List<UpcomingRideWrapper> = emptyList()
) : ErrorDataModelWrapper
