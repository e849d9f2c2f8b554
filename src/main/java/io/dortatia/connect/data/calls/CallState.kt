package io.dortatia.connect.data.calls

/**
 * States of a voice call as the presenters observe them.
 */
enum class CallState {
    INCOMING,
    ACCEPTED,
    CONNECTED,
    DISCONNECTED,
    REJECTED
}
