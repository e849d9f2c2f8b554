package io.dortatia.connect.mainScreen.features.routes.model

/**
 * Walking segments are drawn dashed, all others solid.
 */
enum class LineViewType {
    DASHED,
    NOT_DASHED
}
