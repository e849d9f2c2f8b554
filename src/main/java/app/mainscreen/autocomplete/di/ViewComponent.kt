/*
 * Dagger component in MainScreenFeatureScope that builds the autocomplete feature from
 * MainScreenComponent and AutocompleteModule. Its inject methods come from
 * AutocompleteViewInjector. builder() hands out the generated builder, which needs both inputs
 * before build().
 */
package app.mainscreen.autocomplete.di

import app.component.MainScreenComponent
import app.component.MainScreenFeatureScope
import dagger.Component

/**
 * Graph of the autocomplete feature (AutocompleteLayout).
 */
@MainScreenFeatureScope
@Component(dependencies = [MainScreenComponent::class], modules = [AutocompleteModule::class])
interface ViewComponent : AutocompleteViewInjector {

    @Component.Builder
    interface Builder {
        fun mainScreenComponent(mainScreenComponent: MainScreenComponent): Builder
        fun autocompleteModule(autocompleteModule: AutocompleteModule): Builder
        fun build(): ViewComponent
    }

    companion object {
        /**
         * Delegates to the Dagger-generated builder class for this interface.
         */
        fun builder(): Builder = DaggerViewComponent.builder()
    }
}
