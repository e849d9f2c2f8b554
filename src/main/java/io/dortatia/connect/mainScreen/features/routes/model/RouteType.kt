package io.dortatia.connect.mainScreen.features.routes.model

/**
 * A normal route result, or the kind of error a route result stands for.
 */
enum class RouteType {
    NORMAL,
    GENERIC_ERROR,
    SEARCHING_BY_NOT_DEPART_NOW_ERROR,
    RIDESHARE_UNAVAILABLE_ERROR,
    RIDESHARE_UNAVAILABLE_PREBOOKING_ERROR,
    RIDE_TOO_SHORT_ERROR,
    RIDE_TOO_LONG_ERROR,
    OUT_OF_REGION_ERROR,
    PT_CANNIBALISATION_RISK_ERROR,
    BOOKABLE_ACCESSIBILITY_OPTION_NOT_SUPPORTED_ERROR,
    SEARCH_TIME_NOT_SUPPORTED_ERROR
}
