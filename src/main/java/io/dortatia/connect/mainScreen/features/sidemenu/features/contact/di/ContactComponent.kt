/*
 * Builds a ScreenScope graph per contact screen on top of the app graph, set up through the
 * builder below before injection. Dagger generates DaggerContactComponent from this interface.
 */
package io.dortatia.connect.mainScreen.features.sidemenu.features.contact.di

import io.dortatia.connect.base.di.ScreenScope
import app.contact.di.ContactActivityInjector
import app.contact.di.ContactModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of ContactActivity: the presenter binding from ContactModule, the DialogManager from
 * HelpCenterLauncherFactory, everything else from the app graph.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [ContactModule::class, HelpCenterLauncherFactory::class]
)
interface ContactComponent : ContactActivityInjector {

    /**
     * build() throws IllegalStateException if applicationComponent was never called, since Dagger
     * cannot create a dependency component itself.
     */
    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun contactModule(contactModule: ContactModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): ContactComponent
    }

    companion object {
        /**
         * Callers reach the generated builder only through this function.
         */
        fun builder(): Builder = DaggerContactComponent.builder()
    }
}
