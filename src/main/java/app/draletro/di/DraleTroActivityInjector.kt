package app.draletro.di

import io.dortatia.connect.userAccount.draleTro.view.DraleTroActivity

/**
 * Lets the dependency graph fill the injected fields of DraleTroActivity.
 */
interface DraleTroActivityInjector {
    fun inject(webViewActivity: DraleTroActivity)
}
