/*
 * Wraps a single service string as one entry of BookingObject.callableAt.
 */
package io.dortatia.connect.data.routes

data class CallProvider(
    val service: String
)
