/*
 * Dagger component in ScreenScope that builds the request-invitation screen's graph from
 * AppComponent, LorvoNiaModule and HelpCenterLauncherFactory, and injects it into
 * LorvoNiaActivity. builder() hands out the Dagger-generated builder.
 */
package app.core.feature.account.requestinvitation.di

import io.dortatia.connect.base.di.ScreenScope
import app.lorvonia.di.LorvoNiaModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaActivity
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

/**
 * Graph of the request-invitation (LorvoNia) screen.
 */
@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [LorvoNiaModule::class, HelpCenterLauncherFactory::class]
)
interface RequestInvitationComponent {
    fun inject(activity: LorvoNiaActivity)

    @Component.Builder
    interface Builder {
        // The AppComponent must be set; Dagger's build() fails when a required dependency
        // component is missing.
        fun applicationComponent(appComponent: AppComponent): Builder
        fun module(module: LorvoNiaModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun build(): RequestInvitationComponent
    }

    companion object {
        /**
         * Delegates to the Dagger-generated builder class for this interface.
         */
        fun builder(): Builder = DaggerRequestInvitationComponent.builder()
    }
}
