/*
 * The Dagger component for the voice call screen, in ScreenScope. It builds on AppComponent plus
 * four modules and injects through VoiceCallActivityInjector. The builder takes the app component
 * and each module instance. Dagger's generated builder fails at build() if the AppComponent
 * dependency was not set.
 */
package io.dortatia.connect.voiceCall.di

import io.dortatia.connect.base.di.ScreenScope
import app.voicecall.di.VoiceCallActivityInjector
import app.voicecall.di.VoiceCallModule
import dagger.Component
import io.dortatia.connect.base.di.AppComponent
import io.dortatia.connect.base.di.PermissionsModule
import io.dortatia.connect.base.di.RxPermissionsModule
import io.dortatia.connect.utils.app.dialog.di.HelpCenterLauncherFactory

@ScreenScope
@Component(
    dependencies = [AppComponent::class],
    modules = [
        PermissionsModule::class,
        VoiceCallModule::class,
        HelpCenterLauncherFactory::class,
        RxPermissionsModule::class
    ]
)
interface VoiceCallComponent : VoiceCallActivityInjector {

    @Component.Builder
    interface Builder {
        fun applicationComponent(appComponent: AppComponent): Builder
        fun permissionsModule(permissionsModule: PermissionsModule): Builder
        fun voiceCallModule(voiceCallModule: VoiceCallModule): Builder
        fun helpCenterLauncherFactory(helpCenterLauncherFactory: HelpCenterLauncherFactory): Builder
        fun rxPermissionsModule(rxPermissionsModule: RxPermissionsModule): Builder
        fun build(): VoiceCallComponent
    }

    companion object {
        /**
         * Returns the builder that Dagger generates from this interface during annotation
         * processing.
         */
        fun builder(): Builder = DaggerVoiceCallComponent.builder()
    }
}
