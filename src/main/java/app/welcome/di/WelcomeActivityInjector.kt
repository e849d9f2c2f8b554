/*
 * Lets the dependency graph fill WelcomeActivity's injected fields.
 */
package app.welcome.di

import io.dortatia.connect.userAccount.welcome.view.WelcomeActivity

interface WelcomeActivityInjector {
    fun inject(welcomeActivity: WelcomeActivity)
}
