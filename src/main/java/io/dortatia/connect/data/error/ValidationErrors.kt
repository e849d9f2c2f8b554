/*
 * Holds a single nullable email string, which is null when absent.
 */
package io.dortatia.connect.data.error

data class ValidationErrors(
        val email: String?
)
