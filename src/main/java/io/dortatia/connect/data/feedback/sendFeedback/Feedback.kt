/*
 * Pairs a feedback slug with the list of answers given for it.
 */
package io.dortatia.connect.data.feedback.sendFeedback

data class Feedback(
    val slug: String,
    val answer: List<Answer>
)
