package externalauth.di

import io.dortatia.connect.userAccount.externalAuth.view.ExternalAuthActivity

/**
 * Injection entry point for the external auth activity's dependencies.
 */
interface ExternalAuthComponent {
    fun inject(activity: ExternalAuthActivity)
}
