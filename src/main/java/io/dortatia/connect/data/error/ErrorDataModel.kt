/*
 * Describes an error; its text fields default to empty strings, and only userFriendly must be
 * supplied.
 */
package io.dortatia.connect.data.error

data class ErrorDataModel(
        val code: String = "",
        val message: String = "",
        val details: String = "",
        val userFriendly: UserFriendly,
        val extraData: ExtraData? = null
)
