package io.dortatia.connect.data.ride

/**
 * The driver of a booking; image is a link to a photo.
 */
data class Driver(
    val firstName: String? = null,
    val image: String? = null
)
