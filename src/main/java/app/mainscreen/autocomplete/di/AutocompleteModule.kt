/*
 * Dagger module for the autocomplete feature: it hands out the view instance passed to its
 * constructor, builds the place-list mapper from Resources, and binds AutocompletePresenterImpl,
 * obtained from the graph, to the AutocompletePresenter interface.
 */
package app.mainscreen.autocomplete.di

import android.content.res.Resources
import app.mainscreen.autocomplete.mapper.AutocompletePlaceListMapper
import app.mainscreen.autocomplete.presenter.AutocompletePresenter
import app.mainscreen.autocomplete.presenter.AutocompletePresenterImpl
import io.dortatia.connect.data.autocomplete.BasePlaceListMapper
import io.dortatia.connect.mainScreen.features.autocomplete.model.AutocompleteModel
import io.dortatia.connect.mainScreen.features.autocomplete.view.AutocompleteView
import dagger.Module
import dagger.Provides

@Module
class AutocompleteModule(private val autocompleteView: AutocompleteView) {

    @Provides
    fun providePlaceListMapper(resources: Resources): BasePlaceListMapper<List<AutocompleteModel>> = AutocompletePlaceListMapper(resources)

    @Provides
    fun getView(): AutocompleteView = autocompleteView

    @Provides
    fun providePresenter(autocompletePresenter: AutocompletePresenterImpl): AutocompletePresenter = autocompletePresenter
}
