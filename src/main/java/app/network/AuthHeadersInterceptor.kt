/*
 * Rebuilds each outgoing OkHttp request with organization, language, user agent and installation
 * headers, adds user id and token headers while the stored account reports a login, then passes it
 * on.
 */
package app.network

import app.auth.storage.UserAccountPersisterHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor to add basic headers to every request
 */
class AuthHeadersInterceptor(
        private val organizationId: String,
        private val languageHeader: String,
        private val userAgentHeader: String,
        private val installationId: String,
        private val userAccountPersisterHelper: UserAccountPersisterHelper) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so User-Agent is removed first to avoid sending two.
        val request = chain.request()
                .newBuilder()
                .removeHeader("User-Agent")
                .addHeader("X-Organization-Id", organizationId)
                .addHeader("Accept-Language", languageHeader)
                .addHeader("User-Agent", userAgentHeader)
                .addHeader("X-Installation-Id", installationId)
        // Checked per request, so logging in or out affects the very next call.
        if (userAccountPersisterHelper.isLoggedIn()) {
            request.addHeader("X-User-Id", userAccountPersisterHelper.getUserId())
                    .addHeader("X-User-Token", userAccountPersisterHelper.getAuthenticationToken())
        }
        return chain.proceed(request.build())
    }
}
