/*
 * Dagger component contract that injects dependencies into a LoginActivity.
 */
package app.login.di

import io.dortatia.connect.userAccount.login.view.LoginActivity

interface LoginActivityInjector {
	fun inject(activity: LoginActivity)
}
