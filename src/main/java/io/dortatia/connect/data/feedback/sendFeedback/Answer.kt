package io.dortatia.connect.data.feedback.sendFeedback

/**
 * One answer of a feedback entry, e.g. the slug of a selected option or the typed text.
 */
data class Answer(
    val name: String
)
