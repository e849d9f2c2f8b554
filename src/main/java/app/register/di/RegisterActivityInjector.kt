/*
 * Dagger component contract that injects dependencies into a RegisterActivity.
 */
package app.register.di

import io.dortatia.connect.userAccount.register.view.RegisterActivity

interface RegisterActivityInjector {
	fun inject(activity: RegisterActivity)
}
