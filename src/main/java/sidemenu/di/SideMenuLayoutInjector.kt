/*
 * Declares the inject entry point for SideMenuLayout's dependencies.
 */
package sidemenu.di

import io.dortatia.connect.mainScreen.features.sidemenu.view.SideMenuLayout

interface SideMenuLayoutInjector {

    fun inject(sideMenuLayout: SideMenuLayout)
}
