/*
 * Holds a nullable access token, so callers must handle its absence.
 */
package io.dortatia.connect.data.credentials

data class Credentials(
        val accessToken: String?
)
