// Stand-in data for the backend stand-in (see Backend.kt): the ride feedback form and the checks
// of feedback sent against it. Kept in memory only.
package stubs.backend

/** A question of a feedback form; type "rating" and "multiple_choice" take option slugs, "text" one text. */
data class FeedbackQuestion(
    val slug: String,
    val title: String,
    val type: String,
    val options: List<Pair<String, String?>> = emptyList(),
    val comment: String? = null,
    val charactersLimit: Int? = null
)

/** A form of sections (slug to questions), sent as feedback_form. */
class FeedbackForm(val sections: List<Pair<String, List<FeedbackQuestion>>>) {

    fun json() = mapOf("sections" to sections.map { (slug, questions) ->
        mapOf("slug" to slug, "questions" to questions.map { q ->
            mapOf(
                "title" to q.title, "comment" to q.comment, "type" to q.type, "variable_category" to "ride", "slug" to q.slug,
                "type_properties" to q.charactersLimit?.let { mapOf("characters_limit" to it) },
                "options" to q.options.map { (slug, title) -> mapOf("slug" to slug, "title" to title, "icon" to null) }
            )
        })
    })

    /** Throws a 422 ApiError unless [answers] answer the question [slug] of this form. */
    fun check(slug: String, answers: List<String>) {
        val q = sections.flatMap { it.second }.find { it.slug == slug }
            ?: throw ApiError(422, "BAD_REQUEST", "Unknown question", "The form has no question $slug.")
        val valid = when (q.type) {
            "rating" -> answers.size == 1 && answers[0] in q.options.map { it.first }
            "multiple_choice" -> answers.isNotEmpty() && answers.all { a -> a in q.options.map { it.first } }
            else -> answers.size == 1 && answers[0].isNotBlank() && answers[0].length <= (q.charactersLimit ?: Int.MAX_VALUE)
        }
        if (!valid) throw ApiError(422, "BAD_REQUEST", "Invalid answer", "The answer to $slug is not valid.")
    }

    companion object {
        val RIDESHARE = FeedbackForm(listOf(
            "rating" to listOf(FeedbackQuestion("ride_rating", "How was your ride?", "rating",
                (1..5).map { "${it}_stars" to null }, comment = "Your rating helps us improve the service.")),
            "improvements" to listOf(
                FeedbackQuestion("multiple_ride_improvements", "What could we improve?", "multiple_choice", listOf(
                    "punctuality" to "Punctuality", "driver" to "Driver", "vehicle" to "Vehicle", "booking" to "Booking")),
                FeedbackQuestion("tell_more_improvement_text", "Tell us more", "text", charactersLimit = 400)
            )
        ))
    }
}

/** Feedback one passenger sent about one booking: question slug to answers. */
data class ReceivedFeedback(val referenceId: String, val answers: Map<String, List<String>>)
