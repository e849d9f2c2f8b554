package io.dortatia.connect.mainScreen.features.userFeedback.model

/**
 * The pills question; empty when the form has none.
 */
data class ReasonPillsViewModel(
    val slug: String = "",
    val reasonPills: List<ReasonPillModel> = listOf()
)
