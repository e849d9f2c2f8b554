package io.dortatia.connect.data.autocomplete

/**
 * How a place is shown in the lists: a plain result, a history entry, or one of the current
 * location and set-from-map rows.
 */
enum class PlaceType {
    NORMAL,
    HISTORY,
    CURRENT_LOCATION,
    CURRENT_LOCATION_LOADING,
    CURRENT_LOCATION_NO_PERMISSION,
    SET_FROM_MAP
}
