/*
 * Declares the Dagger injection entry point for PermissionsActivity.
 */
package app.permissions.di

import io.dortatia.connect.mainScreen.features.sidemenu.features.permissions.view.PermissionsActivity

interface PermissionsActivityInjector {

    fun inject(target: PermissionsActivity)

}
