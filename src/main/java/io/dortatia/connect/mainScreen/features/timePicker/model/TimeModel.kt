package io.dortatia.connect.mainScreen.features.timePicker.model

/**
 * A time of day as the time picker shows it; hour is 0-23.
 */
data class TimeModel(
    val minute: Int,
    val hour: Int
)
