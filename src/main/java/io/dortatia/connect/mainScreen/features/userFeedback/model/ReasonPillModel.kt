package io.dortatia.connect.mainScreen.features.userFeedback.model

/**
 * One reason pill; the selection is toggled in place by the presenter.
 */
data class ReasonPillModel(
    val slug: String,
    val reason: String,
    var isSelected: Boolean = false
)
