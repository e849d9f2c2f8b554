/*
 * Enumerates five bottom sheet states as plain constants without data.
 */
package io.dortatia.connect.mainScreen.features.routes.view

enum class BottomSheetState {
    COLLAPSED,
    ANCHORED,
    EXPANDED,
    STARTED_SCROLLING_ABOVE_ANCHOR_SNAP,
    BUBBLES_SCROLL_TRIGGER
}
