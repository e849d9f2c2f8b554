/*
 * Holds a question's character limit, alongside a default limit constant of 400.
 */
package io.dortatia.connect.data.feedback

data class TypeProperties(val charactersLimit: Int) {
    companion object {
        const val DEFAULT_CHARACTER_LIMIT = 400
    }
}
