/*
 * Picks a drawable icon for an accessibility option by its name, and checks whether a list of
 * options includes wheelchair access.
 */
@file:JvmName("BookableAccessibilityOptionKt")

package io.dortatia.connect.data.regions

import io.dortatia.connect.freyung.R

/**
 * These constants are compared with BookableAccessibilityOption.name, not with its id.
 */
const val BIG_OBJECT = "big_object"
const val WHEELCHAIR = "wheelchair"
const val CHILD_SEAT_TYPE_TWO = "child_seat_type_two"
const val CHILD_SEAT_TYPE_THREE = "child_seat_type_three"

/**
 * Any name other than the four constants gives null, so callers must cope with a missing icon.
 */
fun BookableAccessibilityOption.getIconResourceId(): Int? {
    return when (name) {
        BIG_OBJECT -> R.drawable.icon_accessibility_luggage
        CHILD_SEAT_TYPE_TWO -> R.drawable.icon_accessibility_child_seat
        CHILD_SEAT_TYPE_THREE -> R.drawable.icon_accessibility_booster_seat
        WHEELCHAIR -> R.drawable.icon_accessibility_wheelchair
        else -> null
    }
}

/**
 * An empty list gives false.
 */
fun List<BookableAccessibilityOption>.isWheelchairAccessible() = any { it.name == WHEELCHAIR }
