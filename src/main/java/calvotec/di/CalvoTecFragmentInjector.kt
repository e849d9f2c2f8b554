/*
 * Declares a single inject entry point for CalvoTecFragment's dependencies.
 */
package calvotec.di

import io.dortatia.connect.mainScreen.features.sidemenu.features.accountManagement.fragments.calvoTec.view.CalvoTecFragment

interface CalvoTecFragmentInjector {

    fun inject(calvoTecFragment: CalvoTecFragment)
}
