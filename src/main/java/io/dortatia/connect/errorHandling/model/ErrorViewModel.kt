/*
 * Pairs an error's display title and description with its kind, defaulting to GENERIC.
 */
package io.dortatia.connect.errorHandling.model

import java.io.Serializable

data class ErrorViewModel(
        val title: String,
        val description: String,
        val errorType: ErrorTypeEnum = ErrorTypeEnum.GENERIC
) : Serializable
