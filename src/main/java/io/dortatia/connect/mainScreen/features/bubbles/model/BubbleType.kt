package io.dortatia.connect.mainScreen.features.bubbles.model

/**
 * The chips of the bubbles strip: the search time and the ride options.
 */
enum class BubbleType {
    TIME_BUBBLE,
    OPTIONS_BUBBLE
}
