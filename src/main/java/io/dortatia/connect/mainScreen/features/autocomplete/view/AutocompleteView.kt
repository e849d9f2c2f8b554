/*
 * Lists the operations the autocomplete presenter calls on its view: choosing which tap handlers
 * the rows use, replacing the list, moving the bottom sheet and hiding the keyboard.
 */
package io.dortatia.connect.mainScreen.features.autocomplete.view

import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel
import io.dortatia.connect.mainScreen.view.MainScreenViewMixin

interface AutocompleteView : MainScreenViewMixin {
    fun setUpItemHandlers()

    fun setUpSuggestionHandlers()

    fun setAutocompleteItems(autocompleteModelList: List<AutocompleteModel>)

    fun expandBottomSheet()

    fun collapseBottomSheet()

    fun hideBottomSheet()

    fun hideKeyboard()
}
