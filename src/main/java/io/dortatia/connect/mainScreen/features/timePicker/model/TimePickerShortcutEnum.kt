package io.dortatia.connect.mainScreen.features.timePicker.model

/**
 * The time picker shortcut that set the search time, or NONE for a time picked by hand.
 */
enum class TimePickerShortcutEnum {
    NONE,
    DEPART_FIRST,
    DEPART_SECOND,
    DEPART_THIRD,
    ARRIVE_FIRST,
    ARRIVE_SECOND,
    ARRIVE_THIRD
}
