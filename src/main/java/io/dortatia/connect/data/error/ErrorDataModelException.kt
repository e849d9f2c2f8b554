/*
 * Wraps an ErrorDataModel in a Throwable so it can be thrown.
 */
package io.dortatia.connect.data.error

data class ErrorDataModelException(
        val error: ErrorDataModel
) : Throwable()
