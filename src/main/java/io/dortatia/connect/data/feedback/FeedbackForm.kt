/*
 * Holds a feedback form as an ordered list of sections of questions.
 */
package io.dortatia.connect.data.feedback

data class FeedbackForm(
        val sections: List<Section>
)
