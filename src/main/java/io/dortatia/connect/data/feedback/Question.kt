/*
 * Describes one form question, with its type, optional type properties and selectable options.
 */
package io.dortatia.connect.data.feedback

data class Question(
    val title: String,
    val comment: String?,
    val type: String,
    val typeProperties: TypeProperties?,
    val variableCategory: String,
    val slug: String,
    val options: List<Option>
) {
    /**
     * Fixed string values shaped like question slugs.
     */
    companion object {
        const val TEXT_FIELD = "tell_more_improvement_text"
        const val REASON_PILLS = "multiple_ride_improvements"
    }
}
