/*
 * Pairs an optional image resource id with a bookable accessibility option's name.
 */
package io.dortatia.connect.mainScreen.features.routes.model

data class BookableAccessibilityOptionModel (
    val imageResourceId: Int?,
    val name: String
)
