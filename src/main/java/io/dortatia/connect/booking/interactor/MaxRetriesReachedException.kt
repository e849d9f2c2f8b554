package io.dortatia.connect.booking.interactor

/**
 * Ends a retry loop that gave up after its last attempt.
 */
class MaxRetriesReachedException : Exception()
