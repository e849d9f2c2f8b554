/*
 * Groups questions under a slug; the companion holds two fixed section-like string values.
 */
package io.dortatia.connect.data.feedback

data class Section(
    val slug: String,
    val questions: List<Question>
) {
    companion object {
        const val IMPROVEMENTS = "improvements"
        const val RATING = "rating"
    }
}
