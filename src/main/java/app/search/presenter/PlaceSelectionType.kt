/*
 * Which end of the trip, origin or destination, the user is choosing.
 */
package app.search.presenter

enum class PlaceSelectionType {
    ORIGIN, DESTINATION,
}
