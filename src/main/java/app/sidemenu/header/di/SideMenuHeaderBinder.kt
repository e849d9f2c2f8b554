/*
 * Declares one bind operation that accepts a SideMenuHeaderLayout instance.
 */
package app.sidemenu.header.di

import io.dortatia.connect.mainScreen.features.sidemenu.sidemenuHeader.view.SideMenuHeaderLayout

interface SideMenuHeaderBinder {
    fun bind(layout: SideMenuHeaderLayout)
}
