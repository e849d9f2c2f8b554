/*
 * Builds a ScreenScope graph for the legal screen on top of the app graph, through the builder
 * below.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.legal.di

import io.dortatia.connect.base.di.ScreenScope
import app.legal.di.LegalActivityInjector
import app.legal.di.LegalModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent

/**
 * Graph of LegalActivity: the presenter binding from LegalModule, the UrlFactory from the app graph.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [LegalModule::class]
)
interface LegalComponent : LegalActivityInjector {

    /**
     * build() throws IllegalStateException when applicationComponent was not set, because Dagger
     * cannot create a dependency component on its own.
     */
    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun legalModule(legalModule: LegalModule): Builder
        fun build(): LegalComponent
    }

    companion object {
        fun builder(): Builder = DaggerLegalComponent.builder()
    }
}
