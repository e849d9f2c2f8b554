/*
 * Holds a mutable type string and coordinate numbers nested four lists deep, both empty by
 * default.
 */
package io.dortatia.connect.data.regions

data class Area(
    var type: String = "",
    var coordinates: List<List<List<List<Double>>>> = listOf()
)
