package io.dortatia.connect.mainScreen.features.userFeedback.model

/**
 * One card of the feedback top sheet, mapped from one section of the feedback form.
 */
sealed class UserFeedbackViewModel
