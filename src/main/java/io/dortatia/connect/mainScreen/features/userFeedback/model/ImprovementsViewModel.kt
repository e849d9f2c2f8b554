package io.dortatia.connect.mainScreen.features.userFeedback.model

/**
 * The improvements card: reason pills and a free text field, each answered under its own slug.
 */
data class ImprovementsViewModel(
    val slug: String,
    val title: String,
    val reasonPillsViewModel: ReasonPillsViewModel,
    val improvementsTextFieldViewModel: ImprovementsTextFieldViewModel
) : UserFeedbackViewModel()
