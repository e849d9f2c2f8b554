package io.dortatia.connect.mainScreen.features.timePicker.model

/**
 * A day as the time picker shows it: its label and the millis it was made from.
 */
data class DateModel(
    val dateString: String,
    val timestamp: Long
)
