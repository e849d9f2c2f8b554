package io.dortatia.connect.mainScreen.features.userFeedback.model

import io.dortatia.connect.data.feedback.TypeProperties

/**
 * The free text question: its title is the field's hint, its limit caps the input.
 */
data class ImprovementsTextFieldViewModel(
    val slug: String = "",
    val hint: String = "",
    val characterLimit: Int = TypeProperties.DEFAULT_CHARACTER_LIMIT
)
