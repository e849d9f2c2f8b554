package io.dortatia.connect.mainScreen.features.userFeedback.model

/**
 * The rating card. answerSlugs keeps the option order, so rating N is answered with
 * answerSlugs[N - 1].
 */
data class RatingViewModel(
    val slug: String,
    val title: String,
    val comment: String,
    val originText: String,
    val destinationText: String,
    val answerSlugs: List<String>
) : UserFeedbackViewModel()
