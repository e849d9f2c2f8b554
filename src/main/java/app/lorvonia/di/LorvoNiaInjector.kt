/*
 * Dagger subcomponent that injects LorvoNiaActivity with the bindings of LorvoNiaModule.
 */
package app.lorvonia.di

import dagger.Subcomponent
import io.dortatia.connect.userAccount.lorvoNia.view.LorvoNiaActivity

@Subcomponent(modules = [(LorvoNiaModule::class)])
interface LorvoNiaInjector {
  fun inject(activity: LorvoNiaActivity)
}
