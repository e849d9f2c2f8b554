/*
 * Declares the injection entry point that fills AutocompleteLayout's dependencies.
 */
package app.mainscreen.autocomplete.di

import io.dortatia.connect.mainScreen.features.autocomplete.view.AutocompleteLayout

interface AutocompleteViewInjector {
    fun inject(autocompleteLayout: AutocompleteLayout)
}
