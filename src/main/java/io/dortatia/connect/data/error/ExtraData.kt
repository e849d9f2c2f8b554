/*
 * Holds optional validation errors and an optional route id for an error.
 */
package io.dortatia.connect.data.error

data class ExtraData(
        val validationErrors: ValidationErrors?,
        val routeId: String?
)
