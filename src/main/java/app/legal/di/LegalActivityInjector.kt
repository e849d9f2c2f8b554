/*
 * Declares the Dagger injection entry point for LegalActivity.
 */
package app.legal.di

import io.dortatia.connect.mainScreen.features.sidemenu.features.legal.view.LegalActivity

interface LegalActivityInjector {

    fun inject(target: LegalActivity)

}
