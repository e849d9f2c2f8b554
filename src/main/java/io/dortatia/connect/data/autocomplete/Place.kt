package io.dortatia.connect.data.autocomplete

/**
 * Common shape of suggestions and detailed places. Only type can be reassigned, e.g. to HISTORY
 * when the place is stored in the history.
 */
interface Place {
    val id: String
    val provider: String
    val types: List<String>
    var type: PlaceType
}
