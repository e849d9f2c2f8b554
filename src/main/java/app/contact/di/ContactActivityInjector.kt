/*
 * Declares the Dagger injection entry point for ContactActivity.
 */
package app.contact.di

import io.dortatia.connect.mainScreen.features.sidemenu.features.contact.view.ContactActivity

interface ContactActivityInjector {

    fun inject(view: ContactActivity)

}
