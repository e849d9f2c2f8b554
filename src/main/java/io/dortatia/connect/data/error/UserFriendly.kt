/*
 * Holds title and description text, both defaulting to empty strings.
 */
package io.dortatia.connect.data.error

data class UserFriendly(
        val title: String = "",
        val description: String = ""
)
