package io.dortatia.connect.mainScreen.features.routes.view

/**
 * Bottom sheet state with an index.
 */
class StateWithIndex(val state: BottomSheetState, val index: Int)
