/*
 * Contract for the autocomplete presenter: taps on items and suggestions, bottom sheet state
 * changes, clearing the search and expanding the sheet.
 */
package app.mainscreen.autocomplete.presenter

import app.mainscreen.base.MainScreenStartable

interface AutocompletePresenter : MainScreenStartable {

    fun onItemClicked(position: Int)

    fun onBottomSheetStateChanged(state: Int)

    fun onSuggestionSelected(position: Int)

    fun onSearchCleared()

    fun expandBottomSheet()
}
