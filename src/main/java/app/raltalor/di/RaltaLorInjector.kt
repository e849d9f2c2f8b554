/*
 * Dagger subcomponent that injects RaltaLorActivity with the bindings of RaltaLorModule.
 */
package app.raltalor.di

import dagger.Subcomponent
import io.dortatia.connect.userAccount.raltaLor.view.RaltaLorActivity

@Subcomponent(modules = [
  (RaltaLorModule::class)])
interface RaltaLorInjector {
  fun inject(activity: RaltaLorActivity)
}
