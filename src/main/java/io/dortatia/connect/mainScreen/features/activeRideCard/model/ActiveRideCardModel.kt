/*
 * Holds the active ride card's content: an optional header with title, accessibility description
 * and optional icon resource, plus pickup and dropoff texts.
 */
package io.dortatia.connect.mainScreen.features.activeRideCard.model

data class ActiveRideCardModel(
        val header: Header?,
        val pickupText: String?,
        val dropoffText: String?
) {
    data class Header(
            val title: String,
            val contentDescription: String,
            val icon: Int?
    )
}
