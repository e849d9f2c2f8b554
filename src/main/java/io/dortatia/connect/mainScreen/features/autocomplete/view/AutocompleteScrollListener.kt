/*
 * Tells the presenter the search was cleared as soon as the user starts dragging the autocomplete
 * list. Settling and idle scroll states are ignored.
 */
package io.dortatia.connect.mainScreen.features.autocomplete.view

import androidx.recyclerview.widget.RecyclerView

class AutocompleteScrollListener(
        private val layout: AutocompleteLayout,
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(
            recyclerView: RecyclerView,
            newState: Int,
    ) {
        super.onScrollStateChanged(recyclerView, newState)

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            this.layout.autocompletePresenter.onSearchCleared()
    }
}
