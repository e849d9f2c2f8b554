package io.dortatia.connect.mainScreen.features.options.presenter

/**
 * Ride options screen: the bookable accessibility options, toggled by the user and saved for the
 * next route search.
 */
interface OptionsPresenter {

    /**
     * Loads the offered options with the current selection into the view.
     */
    fun onShown()

    fun onSaveClicked()

    fun onCloseClicked()

    /**
     * position indexes the list last shown.
     */
    fun onOptionToggled(position: Int, selected: Boolean)
}
