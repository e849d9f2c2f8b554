/*
 * Holds a category id with its minimum and maximum passenger bounds.
 */
package io.dortatia.connect.mainScreen.features.tickets.model

data class CategoryModel(val id: String, val minimumPassengers: Int, val maximumPassengers: Int) {
}
