/*
 * Pairs an optional error, exposed through ErrorDataModelWrapper, with a route list that defaults
 * to empty.
 */
package io.dortatia.connect.data.routes

import io.dortatia.connect.data.error.ErrorDataModel
import io.dortatia.connect.data.error.ErrorDataModelWrapper

data class RouteResults(
    override val error: ErrorDataModel? = null,
    val routes: List<Route> = emptyList()
) : ErrorDataModelWrapper
